// Stand-in for React Native's WritableMap; the getters are what the JS side reads of an event.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);

    void putArray(String key, ReadableArray value);

    String getString(String key);

    ReadableArray getArray(String key);
}
