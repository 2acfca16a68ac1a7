/*
 * Sets up the React Native host: the JS entry module, the native packages JS can call, and native
 * library loading at process start. It also keeps the application context in a static field so
 * that code without a Context can reach it.
 */
package com.ralrirex.futian.roto;

import android.app.Application;
import android.content.Context;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.beefe.picker.PickerViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.ralrirex.futian.roto.pack.RalrirexBlePackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Null until onCreate runs; getContext returns it.
   */
  private static Context context;

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // With developer support off, the JS bundle packaged with the app is used instead of a
      // development server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // RalrirexBlePackage exposes the native BLE module to JS. Any native module used by JS must
      // be listed here.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
            new SvgPackage(),
                new RNCWebViewPackage(),
                new PickerViewPackage(),
              new RNI18nPackage(),
              new RNGestureHandlerPackage(),
              new RalrirexBlePackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();
    // Must run before React Native loads its native libraries.
    SoLoader.init(this, /* native exopackage */ false);
  }
  /**
   * 获取全局上下文
   */
  public static Context getContext() {
    return context;
  }
}
