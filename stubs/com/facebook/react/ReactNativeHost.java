// Stand-in for React Native's ReactNativeHost: holds the application's packages and its React
// instance.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Unlike React Native, never passes getJSMainModuleName or getUseDeveloperSupport to the instance
 * manager.
 */
public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    public abstract boolean getUseDeveloperSupport();

    protected abstract List<ReactPackage> getPackages();

    protected String getJSMainModuleName() {
        return "index.android";
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
        }
        return mReactInstanceManager;
    }
}
