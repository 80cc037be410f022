/*
 * Extends Updater.Callback with two GATT events that hand over Android's BluetoothGatt and
 * characteristic objects as they are. The write event also carries the GATT status code.
 */
package com.telnevia.lib.gimbal.ble.ota;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.telnevia.lib.gimbal.ota.Updater;

/**
 * 升级回调，同时接收升级过程中的原始GATT读写事件
 */
public interface OtaIncludeOriginDataCallback extends Updater.Callback {
    void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);

    void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
}
