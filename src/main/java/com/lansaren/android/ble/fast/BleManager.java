/*
 * Keeps a map from device MAC to BluetoothGatt, and notify turns on notifications for one
 * characteristic. It looks up the GATT, finds the service and characteristic by UUID, enables
 * local notification, then writes ENABLE_NOTIFICATION_VALUE to the client configuration
 * descriptor. Each failing step reports onNotifyFailure once and stops. onNotifySuccess means only
 * that the descriptor write was started, not that the device confirmed it.
 */
package com.lansaren.android.ble.fast;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.lansaren.android.ble.fast.callback.BleNotifyCallback;
import com.lansaren.android.ble.fast.data.BleDevice;
import com.lansaren.android.ble.fast.exception.BleException;
import com.lansaren.android.ble.fast.utils.BleLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * BLE 入口。只保存已连接设备的 GATT，按设备 MAC 查找。
 */
public class BleManager {
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902); writing it asks the
     * peripheral to send notifications.
     */
    private static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static BleManager instance;

    /**
     * Keyed by the string from BleDevice.getMac().
     */
    private final Map<String, BluetoothGatt> gattMap = new HashMap<>();

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * 打开特征值通知。设备未连接或找不到特征值时回调 onNotifyFailure；
     * 之后的通知数据由连接方通过 GATT 回调交给 callback.onCharacteristicChanged。
     */
    @SuppressLint("MissingPermission")
    public void notify(BleDevice bleDevice, String uuidService, String uuidNotify, BleNotifyCallback callback) {
        // A null device is handled the same way as an unconnected one.
        BluetoothGatt gatt = bleDevice == null ? null : gattMap.get(bleDevice.getMac());
        if (gatt == null) {
            BleLog.logWarning("notify: device not connected");
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "This device not connect!"));
            return;
        }
        // UUID.fromString throws IllegalArgumentException on a malformed string, and nothing here
        // catches it.
        BluetoothGattService service = gatt.getService(UUID.fromString(uuidService));
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(UUID.fromString(uuidNotify));
        // setCharacteristicNotification only enables delivery on this side; the descriptor write
        // below is what asks the device to send.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_OTHER, "this characteristic not support notify!"));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        // When the characteristic has no such descriptor, the method still reports success after
        // enabling local delivery.
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!gatt.writeDescriptor(descriptor)) {
                callback.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "gatt writeDescriptor fail"));
                return;
            }
        }
        callback.onNotifySuccess();
    }
}
