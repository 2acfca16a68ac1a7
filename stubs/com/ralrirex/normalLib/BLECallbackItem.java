// Part of the small working replacement for the maker's BLE library (not served anywhere):
// a BLECallback that hands each call to the wrapped one on the handler's thread.
package com.ralrirex.normalLib;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

/**
 * Each method posts a lambda that makes the same call with the same arguments on the wrapped
 * callback, so it returns at once and the call runs later on the handler's looper in post order.
 */
public class BLECallbackItem implements BLECallback {

    private final BLECallback mCallback;
    private final Handler mHandler;

    public BLECallbackItem(BLECallback callback, Handler handler) {
        mCallback = callback;
        mHandler = handler;
    }

    @Override
    public void on_get_chara(BluetoothGattCharacteristic characteristic, String btaddr) {
        mHandler.post(() -> mCallback.on_get_chara(characteristic, btaddr));
    }

    @Override
    public void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE stateType, String btaddr) {
        mHandler.post(() -> mCallback.on_connection_state_changed(stateType, btaddr));
    }

    @Override
    public void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE listType, String btaddr) {
        mHandler.post(() -> mCallback.on_update_device_list(listType, btaddr));
    }

    @Override
    public void on_send_dat(BluetoothGattCharacteristic characteristic, int result, String btaddr) {
        mHandler.post(() -> mCallback.on_send_dat(characteristic, result, btaddr));
    }

    @Override
    public void on_recv_dat(BluetoothGattCharacteristic characteristic, String btaddr) {
        mHandler.post(() -> mCallback.on_recv_dat(characteristic, btaddr));
    }

    @Override
    public void on_recv_dat_ext(BluetoothGattCharacteristic characteristic, String btaddr) {
        mHandler.post(() -> mCallback.on_recv_dat_ext(characteristic, btaddr));
    }

    @Override
    public void on_send_timeout(byte[] bytes, String btaddr) {
        mHandler.post(() -> mCallback.on_send_timeout(bytes, btaddr));
    }
}
