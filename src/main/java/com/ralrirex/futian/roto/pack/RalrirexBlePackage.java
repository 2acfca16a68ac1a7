/*
 * Registers PlBleApi, built on the given React context, as the one native module JS can call from
 * this package; each call makes a fresh list holding a new module instance.
 */
package com.ralrirex.futian.roto.pack;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrirex.futian.roto.api.PlBleApi;

import java.util.ArrayList;
import java.util.List;

/**
 * Exposes the native BLE module PlBleApi to JS.
 */
public class RalrirexBlePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new PlBleApi(reactContext));
        return modules;
    }
}
