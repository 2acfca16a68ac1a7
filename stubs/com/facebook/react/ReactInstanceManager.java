// Stand-in for React Native's ReactInstanceManager: builds the ReactApplicationContext and the
// native modules of the host's packages (here at once, without a JS engine).
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public class ReactInstanceManager {

    private final Context mApplicationContext;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
        mApplicationContext = applicationContext;
        mPackages = packages;
    }

    public void createReactContextInBackground() {
        if (mCurrentReactContext != null) {
            return;
        }
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
        for (ReactPackage reactPackage : mPackages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
        }
        mCurrentReactContext = reactContext;
    }

    public ReactApplicationContext getCurrentReactContext() {
        return mCurrentReactContext;
    }
}
