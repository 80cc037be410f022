/*
 * Receives the stages of a BLE connection: its start, a failure with a BleException, success with
 * the BluetoothGatt and status, and a disconnect with a flag, the device, the gatt and a status.
 */
package com.lansaren.android.ble.fast.callback;

import android.bluetooth.BluetoothGatt;

import com.lansaren.android.ble.fast.data.BleDevice;
import com.lansaren.android.ble.fast.exception.BleException;

public abstract class BleGattCallback {
    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
