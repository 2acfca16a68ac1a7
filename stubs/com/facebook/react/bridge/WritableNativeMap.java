// Stand-in for React Native's WritableNativeMap (native memory in React Native): a plain map.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entries sit in a LinkedHashMap, so toString lists keys in the order first put.
 */
public class WritableNativeMap implements WritableMap {

    private final Map<String, Object> mValues = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        mValues.put(key, value);
    }

    @Override
    public String getString(String key) {
        return (String) mValues.get(key);
    }

    @Override
    public ReadableArray getArray(String key) {
        return (ReadableArray) mValues.get(key);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
