package com.ralrirex.futian.roto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.ralrirex.futian.roto.api.PlBleApi;
import com.ralrirex.normalLib.BLEDeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start (mvn -q test -Dtest=RotoStart): Robolectric is the Android host. Launches the app as
 * Android does, mounts the JS screen (plBleInit), lets the start-up scan run its 5 s and prints
 * each event that reaches the JS side.
 */
@RunWith(RobolectricTestRunner.class)
public class RotoStart {

    @Test
    public void start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        launch();
        ReactApplicationContext reactContext = reactContext();
        reactContext.addJSListener((name, data) -> System.out.println("JS event: " + name + " " + data));
        reactContext.getNativeModule(PlBleApi.class).plBleInit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /** Android's launch: the bound service is created (Robolectric leaves that to its caller), then the activity. */
    static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        BLEDeviceManager service = Robolectric.setupService(BLEDeviceManager.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BLEDeviceManager.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** What the JS side runs on: the React context of MainApplication's host. */
    static ReactApplicationContext reactContext() {
        return ((MainApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext();
    }
}
