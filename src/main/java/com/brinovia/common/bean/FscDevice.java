/*
 * A snapshot of one scan result: name and address are read from the BluetoothDevice once, so later
 * name changes do not show.
 */
package com.brinovia.common.bean;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

/**
 * 扫描到的外围设备
 */
public class FscDevice {
    private final BluetoothDevice device;
    private final String name;
    private final String address;
    private final int rssi;

    @SuppressLint("MissingPermission")
    public FscDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        // device must not be null here. The name can be null, for example when the system knows no
        // name for the device.
        this.name = device.getName();
        this.address = device.getAddress();
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }
}
