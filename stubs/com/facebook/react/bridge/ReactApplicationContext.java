// Stand-in for React Native's ReactApplicationContext: holds the native modules, and hands each
// event emitted through RCTDeviceEventEmitter to the listeners that the JS side added, as
// DeviceEventEmitter.addListener does in JS.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {

    private final List<NativeModule> mNativeModules = new ArrayList<>();
    private final List<RCTDeviceEventEmitter> mJSListeners = new CopyOnWriteArrayList<>();
    private final RCTDeviceEventEmitter mEmitter = (eventName, data) -> {
        for (RCTDeviceEventEmitter listener : mJSListeners) {
            listener.emit(eventName, data);
        }
    };

    public ReactApplicationContext(Context base) {
        super(base);
    }

    public void addNativeModules(List<NativeModule> nativeModules) {
        mNativeModules.addAll(nativeModules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : mNativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(mEmitter);
    }

    /** The JS side's DeviceEventEmitter.addListener: the listener receives every emitted event. */
    public void addJSListener(RCTDeviceEventEmitter listener) {
        mJSListeners.add(listener);
    }
}
