/*
 * Pairs a scanned BluetoothDevice with the signal strength it was seen at. Name and MAC are read
 * from the device each time and are null when the device is null.
 */
package com.lansaren.android.ble.fast.data;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

/**
 * 扫描到的 BLE 设备
 */
public class BleDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public BleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @SuppressLint("MissingPermission")
    public String getName() {
        return device == null ? null : device.getName();
    }

    public String getMac() {
        return device == null ? null : device.getAddress();
    }

    /**
     * Joins name and MAC, so a null part becomes the text "null": a null device gives "nullnull".
     */
    public String getKey() {
        return getName() + getMac();
    }

    public int getRssi() {
        return rssi;
    }
}
