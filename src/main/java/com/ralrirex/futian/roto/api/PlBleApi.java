/*
 * React Native module that lets JavaScript drive Bluetooth LE work through the BLEDeviceManager
 * singleton and a MainActivity instance, and sends results back as device events. plBleInit must
 * run before plBleScan(true) or goBack, because it is the only place mainActivity is assigned.
 * Several methods share static state: MainActivity.scanItems, isScanFlag and isDisConn, plus this
 * class's ORDER. Outgoing commands are packed into byte arrays here and handed to
 * API_send_data_repeat.
 */
package com.ralrirex.futian.roto.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralrirex.futian.roto.MainActivity;
import com.ralrirex.futian.roto.MainApplication;
import com.ralrirex.futian.roto.util.MyLog;
import com.ralrirex.futian.roto.util.ToastUtil;
import com.ralrirex.normalLib.BLEDeviceManager;
import com.ralrirex.normalLib.BLEUtil;
import com.ralrirex.normalLib.DeviceBean;

public class PlBleApi extends ReactContextBaseJavaModule {

    private  static final String TAG = "PlBleApi";
    /**
     * Repeat count passed to API_send_data_repeat by plBleSend and plBleSendLong; plBleSend2
     * passes 1 instead.
     */
    public final static int SEND_DATA_COUNT = 3;
    /**
     * Static field holding the order byte from the most recent plBleSend or plBleSendLong call.
     */
    public static byte ORDER;
    MainActivity mainActivity;

    private ReactApplicationContext reactContext;
    public PlBleApi(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @ReactMethod
    public void show(String msg) {

        ToastUtil.show(this.getReactApplicationContext(),msg);
    }

    public void sendEvent(String eventName,
                          @Nullable WritableMap params) {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    /**
     * Wraps the string under the key "data", so JavaScript receives an object like {data: "1.0"}.
     */
    public void sendEventStr(String event,String data){
        WritableMap params = Arguments.createMap();
        params.putString("data",data);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event,params);
    }

    @ReactMethod
    public void plBleInit(){
        Log.e(TAG, "plBleInit" );
        // Each call replaces the previous instance, so state held on the old instance is dropped.
        mainActivity = new MainActivity();
        mainActivity.init(this);
    }
    @ReactMethod
    public void plTest(){

    }

    @ReactMethod
    public void plBleScan(boolean scanFlag){

        // Clears old scan results and resets isScanFlag before calling API_start_scan, then calls
        // mainActivity.stopScan().
        if(scanFlag){
            if (MainActivity.scanItems != null)
                MainActivity.scanItems.clear();
            MainActivity.isScanFlag = false;
            BLEDeviceManager.getInstance().API_start_scan();
            mainActivity.stopScan();
        }else{
            BLEDeviceManager.getInstance().API_stop_scan();
        }
    }



    @ReactMethod
    public void connect(String btAddr){

        // Marks btAddr as chosen, updating the existing row or inserting a new DeviceBean with
        // isChoose 1.
        if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
            BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr,
                    "", 1, 0, 0, 0, 0, 0, 0, 0);
        } else {
            DeviceBean dbean = new DeviceBean();
            dbean.btAddr = btAddr;
            dbean.isChoose = 1;
            BLEDeviceManager.getInstance().API_DB_device_insert_item(dbean);
        }
        // If a link is up, isDisConn is set before the disconnect request; otherwise a scan is
        // started.
        if (BLEDeviceManager.getInstance().API_get_connect_state()) {
            MainActivity.isDisConn = true;
            BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, btAddr);
        }else{
            BLEDeviceManager.getInstance().API_start_scan();
        }
    }

    @ReactMethod
    public void plBleConnect(String btAddr){
            BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_CONNECT_SINGLE, btAddr);

    }

    @ReactMethod
    public void goBack(String  btAddr){
        Log.e(TAG, "goBack btAddr:" +btAddr );
        // The chosen-device record is written only while nothing is connected, but plbleApiScan
        // runs in either case.
        if (!BLEDeviceManager.getInstance().API_get_connect_state()) {
            if (BLEDeviceManager.getInstance().API_DB_device_is_item_exist(btAddr)) {
                BLEDeviceManager.getInstance().API_DB_device_update(BLEDeviceManager.TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE, btAddr,
                        "", 1, 0, 0, 0, 0, 0, 0, 0);
            } else {
                DeviceBean dbean = new DeviceBean();
                dbean.btAddr = btAddr;
                dbean.isChoose = 1;
                BLEDeviceManager.getInstance().API_DB_device_insert_item(dbean);
            }
        }

        mainActivity.plbleApiScan();

    }

    @ReactMethod
    public void plBleDisconnect(String btAddr){
        Log.e(TAG, "btAddr:" + btAddr );
        // Set before the disconnect request, matching the order used in connect.
        MainActivity.isDisConn = true;
        BLEDeviceManager.getInstance().API_operate_device(BLEDeviceManager.BLE_OPT_TYPE.BLE_OPT_DISCONNECT_SINGLE, btAddr);
    }

    @ReactMethod
    public void plBleSend(int order,int data,String btAddr){
        Log.e(TAG, "plBleSend:   order:"+order+"  data:"+data+"   btAddr:"+btAddr);
        ORDER = (byte) order;
        // Packing depends on order and data: order 1 sends {1}; data 100 with order 2 gives {2,
        // 100}; data 300 gives {2, 0x01, 0x2C} (300 >> 8 = 1, low byte 44). Negative data takes
        // the two-byte path, and bits above 16 are dropped.
        byte[] buf = new byte[2];
        if(order == 1)
            buf = new byte[]{(byte) order};
        else if(data > 255)
            buf = new byte[]{(byte) order, (byte) (data >> 8),(byte) data};
        else{
            buf[0] = (byte) order;
            buf[1] = (byte) (data);
        }

        BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, buf, SEND_DATA_COUNT);
    }

    @ReactMethod
    public void plBleSendLong(int order,int data1,int data2,String btAddr){
        Log.e(TAG, "plBleSend:   order:"+order+"  data:"+data1+"   btAddr:"+btAddr);
        ORDER = (byte) order;
        // Order 1 sends just {1}; otherwise data1 and data2 each keep only their low 8 bits, so
        // 258 becomes 2.
        byte[] buf = new byte[3];
        if(order == 1)
            buf = new byte[]{(byte) order};
        else {
            buf[0] = (byte) order;
            buf[1] = (byte) data1;
            buf[2] = (byte) data2;
        }

        BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, buf, SEND_DATA_COUNT);
    }

    @ReactMethod
    public void plBleSend2(String btAddr, ReadableArray array){
        Log.e(TAG, "plBleSend2:   btAddr:"+btAddr+" array:"+array);
            // Each int keeps its low 8 bits, so 255 becomes (byte) -1, i.e. 0xFF; an empty array
            // sends an empty buffer.
            byte[] buf = new byte[array.size()];
            for(int i = 0;i < array.size();i ++){
                buf[i] = (byte)array.getInt(i);
            }
        BLEDeviceManager.getInstance().API_send_data_repeat(btAddr, buf, 1);
        MyLog.e(TAG,"发送数据 plBleSend2:   btAddr:"+btAddr+" array:"+BLEUtil.byte2HexStr( buf));

    }

    @ReactMethod
    public void getVersion(){
        // Emits the version name as a "version" event instead of returning it.
        sendEventStr("version",getAppVersionName(MainApplication.getContext()));
    }


    /**
     * Returns null if the package lookup throws NameNotFoundException.
     */
    public static String getAppVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();   //获取包管理器
        String versionName = null;
        try {
            //获取APP包信息
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            //应用的版本名称，version_name属性值
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    @Override
    public String getName() {
        // Name under which JavaScript reaches this module.
        return "PlBleApi";
    }
}
