/*
 * Hosts the React Native UI and drives a BLE device manager service on its behalf, turning the
 * manager's callbacks into events for JS. onCreate binds the service and asks for location and
 * storage permissions. Once the service is bound, the connection sets up the manager, clears its
 * device table and scans for five seconds; if an address was saved earlier, it restores that
 * address and starts polling init_info. Static state is shared between these instance callbacks
 * and the public static scan methods: the PlBleApi handle set by init, scanItems, and the
 * isSaveConn, isScanFlag and isDisConn flags. Events raised before init supplies a PlBleApi are
 * skipped, except init_info, which initRunnable retries every second.
 */
package com.ralrirex.futian.roto;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.ralrirex.futian.roto.api.PlBleApi;
import com.ralrirex.futian.roto.storage.AccountHelper;
import com.ralrirex.futian.roto.util.MyLog;
import com.ralrirex.normalLib.BLECallback;
import com.ralrirex.normalLib.BLECallbackItem;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.BLEUtil;
import com.ralrirex.normalLib.DeviceBean;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import demo.ralrirex.com.update.AppUpdate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ReactActivity implements BLECallback {

    private static final int REQUEST_LOCATION_STEP1 = 2;
    private static final int REQUEST_CODE_BLUETOOTH_ON = 100;
    private static final int REQUEST_LOCATION_STEP2 = 3;
    private static final int REQUEST_OPEN_BT_CODE = 1;
    private static final int REQUEST_SDCARD = 4;
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set only through init. Every event send checks it for null, so most events raised before
     * then are lost.
     */
    private static PlBleApi pl_ble_api;
    /**
     * Shared by the static scan methods and the instance code. initRunnable and every 5-second
     * scan timer are posted here, which is what lets startScan's timer cancel a pending
     * initRunnable.
     */
    private static Handler mHandler = new Handler();
    private Handler scanHandler = new Handler();
    private String btAddr;
    private String name;
    private AppUpdate mAppUpdate;
    private String appName = "roto";
    private String oldVerName= "";
    private boolean isGetVerFlag = true;
    /**
     * Devices found by the latest scan. It is cleared when a scan starts and replaced wholesale by
     * on_update_device_list with the manager's scan rows. On service discovery it is searched by
     * address to find the device's name.
     */
    public static List<DeviceBean> scanItems = new ArrayList<>();
    /**
     * Set when this activity disconnects the saved device itself, so the resulting disconnect does
     * not send an init_info "0"; cleared when the saved device is discovered again, or when the
     * dropped device is no longer the saved one.
     */
    public static boolean isDisConn = false;
    /**
     * Cleared when plbleApiScan starts and set by any device-list update, so a false value at the
     * end of that scan means nothing was reported.
     */
    public static boolean isScanFlag = false;
    /**
     * True while the saved device is connected. save sets it when the manager already reports a
     * connection, service discovery of the saved address sets it, and a drop of that address
     * clears it. It picks the third init_info entry ("1" or "0") and suppresses the scan-end
     * isExit "0".
     */
    public static boolean isSaveConn = false;

    /**
     * Created in onCreate before the bound service calls back, so it already exists when
     * onServiceConnected registers it.
     */
    private BLECallbackItem mBleCallback;
    // 通过 connection 将活动和服务绑定起来
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        // 活动与服务成功绑定的时候调用
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {

            // If the first initialize fails, there is no usable Bluetooth, so the activity closes.
            if (BLEDeviceManager.BLE_ENABLE_STATE.BLE_ENABLE_FAILED ==
                    BLEDeviceManager.getInstance().initialize(true)) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
                return;
            }

            BLEDeviceManager.getInstance().API_set_libType(BLEDeviceManager.NORMAL_LIB_TYPE.LIB_QINRUI);
            BLEDeviceManager.getInstance().API_register_BLE_callback(mBleCallback);
            Log.d(TAG, "bind service successful.");

            // Every row of the device table is deleted before scanning so that earlier scan or
            // choice rows don't linger; the saved device is put back by save below.
            BLEDeviceManager.getInstance().API_DB_table_delete(BLEDeviceManager.BLE_TABLE_TYPE.BLE_TABLE_DBEAN,
                    BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_ALL,BLEDeviceManager.TABLE_DINFO_TYPE.TABLE_DINFO_NONE,"");

            BLEDeviceManager.getInstance().API_DB_table_show(BLEDeviceManager.BLE_TABLE_TYPE.BLE_TABLE_DBEAN);

            // A second initialize reporting BLE_ENABLE_MANUAL means the adapter needs the user's
            // consent, which is asked through the system dialog; the scan still starts right
            // after.
            if (BLEDeviceManager.BLE_ENABLE_STATE.BLE_ENABLE_MANUAL ==
                    BLEDeviceManager.getInstance().initialize(false)) {
                turnOnBluetooth();
            }

            startScan();

            // An empty saved address means no device was chosen before. Otherwise the choice is
            // restored into the table, and initRunnable starts reporting it to JS.
            if (!AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals("")) {
                btAddr =  AccountHelper.getInstance().getBtaddr(getApplicationContext());
                name = AccountHelper.getInstance().getName(getApplicationContext());
                save(btAddr, name);
                mHandler.post(initRunnable);
            }
        }
        // 与服务失连的时候调用
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Reports the saved device to JS as init_info [name, address, state]. State "1" (isSaveConn)
     * ends the polling, while "0" reposts the runnable every second, as does a missing PlBleApi.
     * The loop ends when the saved device connects, or when startScan's 5-second timer removes a
     * pending run.
     */
    Runnable initRunnable = new Runnable() {
        @Override
        public void run() {
            if (pl_ble_api != null) {
                btAddr =  AccountHelper.getInstance().getBtaddr(getApplicationContext());
                name = AccountHelper.getInstance().getName(getApplicationContext());
                WritableMap writableMap = Arguments.createMap();
                WritableArray writableArray = new WritableNativeArray();
                writableArray.pushString(name);
                writableArray.pushString(btAddr);
                if (isSaveConn) {
                    writableArray.pushString("1");
                    // Also clears any other queued run of this runnable, since both
                    // onServiceConnected and service discovery post it.
                    mHandler.removeCallbacks(this);
                } else {
                    writableArray.pushString("0");
                    mHandler.postDelayed(this, 1*1000);
                }
                writableMap.putArray("result", writableArray);
                pl_ble_api.sendEvent("init_info", writableMap);
            } else {
                mHandler.postDelayed(this, 1*1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent btService = new Intent(this, BLEDeviceManager.class);
        bindService(btService, mServiceConnection, BIND_AUTO_CREATE);
        startService(btService);
        mBleCallback = new BLECallbackItem(this, mHandler);
        checkBle();

        isGrantExternalRW(this);
        oldVerName = PlBleApi.getAppVersionName(this);
        mAppUpdate = new AppUpdate(this, appName, isGetVerFlag, oldVerName);
        mAppUpdate.checkAppVer();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * When nothing is connected, records btAddr as the chosen device in the manager's table: it
     * updates the row if one exists, otherwise inserts a new one with isChoose 1, and clears
     * isSaveConn. If the manager already reports a connection, the table is left alone and
     * isSaveConn is set, so the next init_info carries "1".
     */
    public static void save(String btAddr, String name) {
        if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                BLEDeviceManager.getInstance().API_DB_device_update(
                        BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr, "", 1, 0, 0, 0, 0, 0, 0, 0);
            } else {
                DeviceBean deviceBean = new DeviceBean();
                deviceBean.btAddr = btAddr;
                deviceBean.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(deviceBean);
            }
            isSaveConn = false;
        } else {
            isSaveConn = true;
        }
    }

    /**
     * Starts a fresh scan, stops it 5 seconds later and tells JS through start_scan "1" and "0".
     * The stop timer also cancels a pending initRunnable, so the init_info "0" polling lasts at
     * most about five seconds after the service connects.
     */
    private void startScan() {
        scanItems.clear();
        BLEDeviceManager.getInstance().API_start_scan();
        if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("start_scan", "1");
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEDeviceManager.getInstance().API_stop_scan();
                if (pl_ble_api != null) {
                    pl_ble_api.sendEventStr("start_scan", "0");
                }
                mHandler.removeCallbacks(initRunnable);
            }
        }, 5*1000);
    }

    /**
     * Static counterpart of startScan. It also resets isScanFlag, and when the 5-second scan ends
     * with the saved device not connected and no device-list update seen, it sends isExit "0". It
     * leaves initRunnable alone.
     */
    public static void plbleApiScan() {
        isScanFlag = false;
        if (scanItems != null) {
            scanItems.clear();
        }
        BLEDeviceManager.getInstance().API_start_scan();
        if (pl_ble_api != null) {
            pl_ble_api.sendEventStr("start_scan", "1");
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEDeviceManager.getInstance().API_stop_scan();
                if (pl_ble_api != null) {
                    pl_ble_api.sendEventStr("start_scan", "0");
                    Log.e("MainActivity","isScanFlag:"+isScanFlag+"  isSaveConn:"+isSaveConn);
                    if (!isSaveConn && !isScanFlag) {
                        pl_ble_api.sendEventStr("isExit", "0");
                    }
                }
            }
        }, 5*1000);
    }

    /**
     * Does not stop scanning at once. It waits 5 seconds, then stops and reports exactly as
     * plbleApiScan's timer does.
     */
    public static void stopScan() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BLEDeviceManager.getInstance().API_stop_scan();
                if (pl_ble_api != null) {
                    pl_ble_api.sendEventStr("start_scan", "0");
                    Log.e("MainActivity","isScanFlag:"+isScanFlag+"  isSaveConn:"+isSaveConn);
                    if (!isSaveConn && !isScanFlag) {
                        pl_ble_api.sendEventStr("isExit", "0");
                    }
                }
            }
        }, 5*1000);
    }

    /**
     * Stores the bridge object that all events go through. Until it is called, events are skipped
     * and initRunnable keeps retrying.
     */
    public static void init(PlBleApi plBleApi) {
        pl_ble_api = plBleApi;
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        // The root view is swapped for the gesture handler's root view, which that library needs
        // in order to receive touches on Android.
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(MainActivity.this);
            }
        };
    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic characteristic, String btaddr) {

    }

    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE stateType, String btaddr) {
        Log.e(TAG, "stateType:"+stateType+"   btAddr:"+btaddr);
        MyLog.e(TAG, "on_connection_state_changed" + "stateType:"+stateType+"   btAddr:"+btaddr);
        switch (stateType) {
            case BLE_STATE_DISCONNECT_ALL:
                // Only a drop of the saved address counts. It clears isSaveConn and, unless this
                // activity caused the drop (isDisConn), sends init_info with state "0" and the
                // last known name.
                if (AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals(btaddr)) {
                    isSaveConn = false;
                    Log.e(TAG, "isDisConn:"+isDisConn+"   btAddr:"+btaddr);
                    if (!isDisConn) {
                        WritableMap writableMap = Arguments.createMap();
                        WritableArray writableArray = new WritableNativeArray();
                        writableArray.pushString(name);
                        writableArray.pushString(btaddr);
                        writableArray.pushString("0");
                        writableMap.putArray("result", writableArray);
                        if (pl_ble_api != null){
                            pl_ble_api.sendEvent("init_info", writableMap);
                        }
                    }
                } else {
                    // The drop of a device that is no longer the saved one: this activity asked for
                    // it when it switched devices, so the flag is used up here.
                    isDisConn = false;
                }

                break;

            case BLE_STATE_SERVICE_DISCOVER:
                Log.e(TAG, "BLE_STATE_SERVICE_DISCOVER isSaveConn:"+isSaveConn+"   btAddr:"+btaddr);
                // The discovered device's row is updated with 2 in the slot where save writes 1.
                BLEDeviceManager.getInstance().API_DB_device_update(
                        BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btaddr, "", 2, 0, 0, 0, 0, 0, 0, 0);

                // The saved device is back: isSaveConn is set, and initRunnable then sends
                // init_info "1" and stops.
                if (AccountHelper.getInstance().getBtaddr(getApplicationContext()).equals(btaddr)) {
                    isSaveConn = true;
                    isDisConn = false;
                    mHandler.post(initRunnable);
                } else {
                    Log.e(TAG, "isSaveConn:"+isSaveConn+"   btAddr:"+btaddr);
                    // Connecting a different device replaces the saved one. A connected saved
                    // device is first disconnected with isDisConn set, so its drop raises no
                    // init_info "0".
                    if (isSaveConn ) {
                        BLEDeviceManager.getInstance().API_operate_device(
                                BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE,
                                AccountHelper.getInstance().getBtaddr(getApplicationContext()));
                        isDisConn = true;
                    }
                    // The name comes from the latest scan. If the address isn't there, the
                    // previous name is kept and saved with the new address.
                    for (int i = 0; i < scanItems.size(); i++) {
                            if (scanItems.get(i).btAddr.equals(btaddr)) {
                                name = scanItems.get(i).name;
                                break;
                            }
                        }
                        AccountHelper.getInstance().saveBtAddr(getApplicationContext(), btaddr, name);
                    // JS gets a connected event carrying [name, address].
                    WritableMap writableMap = Arguments.createMap();
                    WritableArray writableArray = new WritableNativeArray();
                    writableArray.pushString(name);
                    writableArray.pushString(btaddr);
                    writableMap.putArray("result", writableArray);
                    if (pl_ble_api != null) {
                        pl_ble_api.sendEvent("connected", writableMap);
                    }
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE listType, String btaddr) {
        // Any update marks that the current scan found something.
        isScanFlag = true;
        Log.d(TAG, "NNN MainUI" + " on_update_device_list listType:"+listType+", btAddr:"+btAddr);

        btAddr = AccountHelper.getInstance().getBtaddr(getApplicationContext());

        // scanItems is replaced by the manager's scan rows rather than appended to.
        scanItems = BLEDeviceManager.getInstance()
                .API_DB_device_get_items(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_SCAN, btaddr);

        if (pl_ble_api != null && scanItems != null) {
            WritableMap writableMap = Arguments.createMap();
            WritableArray writableArray = new WritableNativeArray();
            boolean isExitFlag = false;
            // The saved device is left out of scan_result and reported only through isExit: "1"
            // when it was among the scanned devices, otherwise "0". For example, rows A and B with
            // A saved send ["nameB,addrB"] and isExit "1".
            for (int i = 0; i < scanItems.size(); i++) {
                if (scanItems.get(i).btAddr.equals(btAddr)) {
                    isExitFlag = true;
                } else {
                    writableArray.pushString(scanItems.get(i).name+","+scanItems.get(i).btAddr);
                }
            }
            writableMap.putArray("result", writableArray);
            pl_ble_api.sendEvent("scan_result", writableMap);
            if (isExitFlag) {
                pl_ble_api.sendEventStr("isExit", "1");
            } else {
                pl_ble_api.sendEventStr("isExit", "0");
            }
        }
    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic characteristic, int result, String btaddr) {

    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic characteristic, String btaddr) {

    }

    @Override
    public void on_recv_dat_ext(BluetoothGattCharacteristic characteristic, String btaddr) {
        byte[] bytes=characteristic.getValue();
        Log.e(TAG, "收到数据:" + BLEUtil.byte2HexStr(bytes));
        // This check comes before the PlBleApi test, so the reset happens even when no event can
        // be sent.
        if (bytes[0] == PlBleApi.ORDER) {
            BLEDeviceManager.getInstance().API_reset_data_repeat();
        }

        WritableMap writableMap = Arguments.createMap();
        WritableArray writableArray = new WritableNativeArray();
        if (pl_ble_api != null) {
            // A 19-byte frame carries two floats, in bytes 4–7 and 8–11. Each is formatted with
            // one decimal (3.14159 gives "3.1") and appended after the 19 byte values, giving 21
            // entries.
            if (bytes.length == 19) {
                byte[] bytesA = new byte[4];
                bytesA[0] = bytes[4];
                bytesA[1] = bytes[5];
                bytesA[2] = bytes[6];
                bytesA[3] = bytes[7];
                DecimalFormat df = new DecimalFormat("0.0");
                String valueA = df.format(BLEUtil.combineByte_float(bytesA));

                byte[] bytesB = new byte[4];
                bytesB[0] = bytes[8];
                bytesB[1] = bytes[9];
                bytesB[2] = bytes[10];
                bytesB[3] = bytes[11];
                String valueB = df.format(BLEUtil.combineByte_float(bytesB));
                for (int i = 0; i < bytes.length; i++) {
                    // Each byte becomes its unsigned decimal value: the hex digits of its two
                    // nibbles are parsed in base 16, so 0x0A gives "10" and (byte) -1, which is
                    // 0xFF, gives "255".
                    writableArray.pushString(String.valueOf(Integer.parseInt(String.valueOf("0123456789ABCDEF".charAt((bytes[i] & 0xf0) >> 4)) + String.valueOf("0123456789ABCDEF".charAt((bytes[i] & 0x0f)) ),16)));
                }
                writableArray.pushString(valueA);
                writableArray.pushString(valueB);
            } else {
                for (int i = 0; i < bytes.length; i++) {
                    // Frames of other lengths send only the per-byte values, converted the same
                    // way.
                    writableArray.pushString(String.valueOf(Integer.parseInt(String.valueOf("0123456789ABCDEF".charAt((bytes[i] & 0xf0) >> 4)) + String.valueOf("0123456789ABCDEF".charAt((bytes[i] & 0x0f)) ),16)));
                }
            }

            MyLog.e(TAG + "收到数据", BLEUtil.byte2HexStr(bytes));
            writableMap.putArray("result", writableArray);
            pl_ble_api.sendEvent("data", writableMap);
        }
    }

    @Override
    public void on_send_timeout(byte[] bytes, String btaddr) {
    }

    @Override
    protected void onDestroy() {
        // An open connection to the saved address is closed before the callback is unregistered
        // and the service unbound, because the started service can keep running after the
        // activity.
        super.onDestroy();

        if (BLEDeviceManager.getInstance().API_get_connect_state()) {
            BLEDeviceManager.getInstance().API_operate_device(
                    BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE,
                    AccountHelper.getInstance().getBtaddr(getApplicationContext()));
        }
        BLEDeviceManager.getInstance().API_unregister_BLE_callback(mBleCallback);
        unbindService(mServiceConnection);
    }

    //打开蓝牙
    private void turnOnBluetooth() {
        // The result comes back to onActivityResult as REQUEST_CODE_BLUETOOTH_ON, where anything
        // but a cancel reruns checkBle.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        enableBtIntent.setAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableBtIntent, REQUEST_CODE_BLUETOOTH_ON);
    }

    /**
     * On API 23 and later, if write permission is missing, it asks for read and write under
     * REQUEST_SDCARD and returns false; the answer reruns checkBle through
     * onRequestPermissionsResult. Below 23, storage is granted at install, so it returns true.
     */
    public static boolean isGrantExternalRW(Activity activity) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)&&(activity.checkSelfPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED)) {

            activity.requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SDCARD);

            return false;
        }

        return true;
    }

    /**
     * On API 23 and later, checks the location permission first and then that a location provider
     * is on. Each failure starts its own request and returns false, and onActivityResult runs the
     * check again once the user answers. Below 23 it returns true at once.
     */
    private Boolean checkBle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            /* step 1: check location permission. */
            if(!checkLocationStep1())
            {
                Log.d(TAG, "!!!attention!!! checkLocationStep1 is failed.");
                return false;
            }

            /* step 2: check location service is turned on. */
            if(!checkLocationStep2(getApplicationContext())){
                Log.d(TAG, "!!!attention!!! checkLocationStep2 is failed.");
                AskForPermission();
                return false;
            }
        }

        return true;
    }

    private boolean checkLocationStep1() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            // Both coarse and fine location are requested, but only the first result, coarse,
            // decides the outcome in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_STEP1);
            return false;
        }

        return true;
    }


    /**
     * Returns true when either the GPS or the network provider is enabled; one is enough.
     */
    public boolean checkLocationStep2(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Settings opens the system location settings under REQUEST_LOCATION_STEP2. On return,
     * onActivityResult checks again and shows this dialog anew if location is still off. Cancel
     * just closes the dialog and leaves location off.
     */
    private void AskForPermission()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        builder.setTitle("Note");
        builder.setMessage("App need location permission in android 6.0+, please open it.");

        // 添加选择按钮并注册监听
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent,REQUEST_LOCATION_STEP2);
            }
        });

        // 创建并显示对话框
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
        switch (requestCode) {
            case REQUEST_LOCATION_STEP1:
            case  REQUEST_CODE_BLUETOOTH_ON:
                // A cancel or a refused permission ends the chain; otherwise checkBle runs again
                // and moves on to its next step.
                if(resultCode == Activity.RESULT_CANCELED) {
                    return;
                }

                checkBle();

                break;
            case REQUEST_LOCATION_STEP2:
                if(!checkLocationStep2(getApplicationContext()))
                {
                    AskForPermission();
                }

                break;
            case REQUEST_SDCARD:
                // The storage answer reruns checkBle whatever the result was.
                checkBle();
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission answers go to onActivityResult, RESULT_CANCELED when refused: REQUEST_SDCARD
     * checks BLE again, and so does REQUEST_LOCATION_STEP1 once location is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read. Coarse granted with fine refused still counts as
        // RESULT_OK, and an empty array, as with an interrupted request, counts as
        // RESULT_CANCELED.
        onActivityResult(requestCode, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    @Override
    protected String getMainComponentName() {
        // Must match the component name the JS bundle registers, since React Native mounts that
        // component in this activity.
        return "leiwo";
    }
}
