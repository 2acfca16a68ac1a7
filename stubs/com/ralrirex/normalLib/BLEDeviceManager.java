// A small working replacement for the maker's BLE library com.ralrirex.normalLib (not served
// anywhere), written from its callers over Android's own Bluetooth LE API: it scans, keeps the
// device table in memory, connects over GATT, writes commands to the robot and hands its
// notifications to the registered callbacks.
package com.ralrirex.normalLib;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Scan results fill an in-memory list of DeviceBean rows found by address, and a row whose
 * isChoose is 1 is connected over GATT when a scan sees it, unless a GATT client exists already.
 * After connecting, services are discovered, the first writable characteristic becomes the command
 * channel, notifications are switched on, and registered callbacks hear of discovery, disconnects,
 * list updates and notifications. Writes happen only once a device has both a GATT client and a
 * channel. A repeated send with count 3 writes at 0, 500 and 1000 ms, then reports on_send_timeout
 * at 1500 ms unless reset; count 0 times out at once.
 */
public class BLEDeviceManager extends Service {

    public enum BLE_ENABLE_STATE { BLE_ENABLE_SUCCESS, BLE_ENABLE_MANUAL, BLE_ENABLE_FAILED }

    public enum NORMAL_LIB_TYPE { LIB_QINRUI }

    public enum BLE_TABLE_TYPE { BLE_TABLE_DBEAN }

    public enum TABLE_DBEAN_TYPE { TABLE_DBEAN_ALL, TABLE_DBEAN_SCAN, TABLE_DBEAN_UPDATE_CHOOSE }

    public enum TABLE_DINFO_TYPE { TABLE_DINFO_NONE }

    public enum BLE_STATE_TYPE { BLE_STATE_SERVICE_DISCOVER, BLE_STATE_DISCONNECT_ALL }

    public enum BLE_OPT_TYPE { BLE_OPT_CONNECT_SINGLE, BLE_OPT_DISCONNECT_SINGLE }

    public enum BLE_UPDATE_LIST_TYPE { BLE_UPDATE_LIST_SCAN }

    private static final String TAG = "BLEDeviceManager";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** How long a repeated packet waits for its reply before it is written again. */
    private static final long REPEAT_INTERVAL_MS = 500;
    private static BLEDeviceManager instance;

    private final IBinder mBinder = new Binder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BLECallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final List<DeviceBean> mDevices = new CopyOnWriteArrayList<>();
    /** The GATT client of each device that is connecting or linked. */
    private final Map<String, BluetoothGatt> mGatts = new ConcurrentHashMap<>();
    /** The command channel of each linked device, known once its services are discovered. */
    private final Map<String, BluetoothGattCharacteristic> mChannels = new ConcurrentHashMap<>();
    private final Set<String> mLinked = ConcurrentHashMap.newKeySet();
    private BluetoothAdapter mAdapter;
    private Runnable mRepeat;

    public static BLEDeviceManager getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** With refresh the adapter is taken anew; the answer is the state of Bluetooth. */
    public BLE_ENABLE_STATE initialize(boolean refresh) {
        if (refresh || mAdapter == null) {
            mAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mAdapter == null) {
            return BLE_ENABLE_STATE.BLE_ENABLE_FAILED;
        }
        return mAdapter.isEnabled() ? BLE_ENABLE_STATE.BLE_ENABLE_SUCCESS : BLE_ENABLE_STATE.BLE_ENABLE_MANUAL;
    }

    /** LIB_QINRUI is the only protocol there is: nothing to switch. */
    public void API_set_libType(NORMAL_LIB_TYPE type) {
    }

    public void API_register_BLE_callback(BLECallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void API_unregister_BLE_callback(BLECallback callback) {
        mCallbacks.remove(callback);
    }

    /** TABLE_DBEAN_ALL: every row of the device table. */
    public void API_DB_table_delete(BLE_TABLE_TYPE table, TABLE_DBEAN_TYPE rows, TABLE_DINFO_TYPE info, String btAddr) {
        mDevices.clear();
    }

    public void API_DB_table_show(BLE_TABLE_TYPE table) {
        for (DeviceBean bean : mDevices) {
            Log.d(TAG, bean.btAddr + " name:" + bean.name + " isChoose:" + bean.isChoose);
        }
    }

    public boolean API_DB_device_is_item_exist(String btAddr) {
        return find(btAddr) != null;
    }

    public void API_DB_device_insert_item(DeviceBean bean) {
        mDevices.add(bean);
    }

    /** TABLE_DBEAN_UPDATE_CHOOSE sets isChoose; the name and the other columns stay as they are. */
    public void API_DB_device_update(TABLE_DBEAN_TYPE type, String btAddr, String name, int isChoose, int... otherColumns) {
        DeviceBean bean = find(btAddr);
        if (bean != null && type == TABLE_DBEAN_TYPE.TABLE_DBEAN_UPDATE_CHOOSE) {
            bean.isChoose = isChoose;
        }
    }

    /** TABLE_DBEAN_SCAN: a copy of the rows that scanning found. */
    public List<DeviceBean> API_DB_device_get_items(TABLE_DBEAN_TYPE type, String btAddr) {
        List<DeviceBean> items = new ArrayList<>();
        for (DeviceBean bean : mDevices) {
            if (bean.name != null) {
                items.add(bean);
            }
        }
        return items;
    }

    public void API_start_scan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.startScan(mScanCallback);
        }
    }

    public void API_stop_scan() {
        BluetoothLeScanner scanner = scanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }

    public void API_operate_device(BLE_OPT_TYPE opt, String btAddr) {
        BluetoothGatt gatt = mGatts.get(btAddr);
        if (opt == BLE_OPT_TYPE.BLE_OPT_CONNECT_SINGLE) {
            if (gatt == null && mAdapter != null) {
                mGatts.put(btAddr, mAdapter.getRemoteDevice(btAddr).connectGatt(this, false, mGattCallback));
            }
        } else if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** True while a device is linked. */
    public boolean API_get_connect_state() {
        return !mLinked.isEmpty();
    }

    /**
     * Writes the packet, and again each REPEAT_INTERVAL_MS until API_reset_data_repeat() or until
     * it has been written count times; then on_send_timeout.
     */
    public void API_send_data_repeat(String btAddr, byte[] data, int count) {
        API_reset_data_repeat();
        mRepeat = new Runnable() {
            private int mWritten;

            @Override
            public void run() {
                if (mWritten == count) {
                    for (BLECallback callback : mCallbacks) {
                        callback.on_send_timeout(data, btAddr);
                    }
                    return;
                }
                write(btAddr, data);
                mWritten++;
                mHandler.postDelayed(this, REPEAT_INTERVAL_MS);
            }
        };
        mRepeat.run();
    }

    /** The reply came: the packet is not written again. */
    public void API_reset_data_repeat() {
        mHandler.removeCallbacks(mRepeat);
    }

    private void write(String btAddr, byte[] data) {
        BluetoothGatt gatt = mGatts.get(btAddr);
        BluetoothGattCharacteristic channel = mChannels.get(btAddr);
        if (gatt != null && channel != null) {
            channel.setValue(data);
            gatt.writeCharacteristic(channel);
        }
    }

    private DeviceBean find(String btAddr) {
        for (DeviceBean bean : mDevices) {
            if (bean.btAddr.equals(btAddr)) {
                return bean;
            }
        }
        return null;
    }

    private BluetoothLeScanner scanner() {
        return mAdapter == null ? null : mAdapter.getBluetoothLeScanner();
    }

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            String btAddr = device.getAddress();
            DeviceBean bean = find(btAddr);
            if (bean == null) {
                bean = new DeviceBean();
                bean.btAddr = btAddr;
                mDevices.add(bean);
            }
            bean.name = device.getName() == null ? "" : device.getName();
            for (BLECallback callback : mCallbacks) {
                callback.on_update_device_list(BLE_UPDATE_LIST_TYPE.BLE_UPDATE_LIST_SCAN, btAddr);
            }
            if (bean.isChoose == 1) {
                API_operate_device(BLE_OPT_TYPE.BLE_OPT_CONNECT_SINGLE, btAddr);
            }
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String btAddr = gatt.getDevice().getAddress();
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mLinked.add(btAddr);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mLinked.remove(btAddr);
                mChannels.remove(btAddr);
                mGatts.remove(btAddr);
                gatt.close();
                for (BLECallback callback : mCallbacks) {
                    callback.on_connection_state_changed(BLE_STATE_TYPE.BLE_STATE_DISCONNECT_ALL, btAddr);
                }
            }
        }

        /** The first writable characteristic is the command channel; every notifying one is switched on. */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            String btAddr = gatt.getDevice().getAddress();
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mChannels.putIfAbsent(btAddr, characteristic);
                    }
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            && gatt.setCharacteristicNotification(characteristic, true)) {
                        BluetoothGattDescriptor config = characteristic.getDescriptor(CLIENT_CONFIG);
                        if (config != null) {
                            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(config);
                        }
                    }
                }
            }
            for (BLECallback callback : mCallbacks) {
                callback.on_connection_state_changed(BLE_STATE_TYPE.BLE_STATE_SERVICE_DISCOVER, btAddr);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            for (BLECallback callback : mCallbacks) {
                callback.on_recv_dat_ext(characteristic, gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }
    };
}
