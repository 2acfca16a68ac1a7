// Part of the small working replacement for the maker's BLE library (not served anywhere):
// what the library tells its user.
package com.ralrirex.normalLib;

import android.bluetooth.BluetoothGattCharacteristic;

public interface BLECallback {
    void on_get_chara(BluetoothGattCharacteristic characteristic, String btaddr);

    void on_connection_state_changed(BLEDeviceManager.BLE_STATE_TYPE stateType, String btaddr);

    void on_update_device_list(BLEDeviceManager.BLE_UPDATE_LIST_TYPE listType, String btaddr);

    void on_send_dat(BluetoothGattCharacteristic characteristic, int result, String btaddr);

    void on_recv_dat(BluetoothGattCharacteristic characteristic, String btaddr);

    void on_recv_dat_ext(BluetoothGattCharacteristic characteristic, String btaddr);

    void on_send_timeout(byte[] bytes, String btaddr);
}
