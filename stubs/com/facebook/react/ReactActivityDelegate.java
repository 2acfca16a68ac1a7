// Stand-in for React Native's ReactActivityDelegate: puts the root view in as content and starts
// the JS component on the application's React instance, as React Native does.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

public class ReactActivityDelegate {

    private final Activity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(mActivity);
    }

    protected void onCreate(Bundle savedInstanceState) {
        ReactRootView rootView = createRootView();
        ReactNativeHost host = ((ReactApplication) mActivity.getApplication()).getReactNativeHost();
        rootView.startReactApplication(host.getReactInstanceManager(), mMainComponentName);
        mActivity.setContentView(rootView);
    }
}
