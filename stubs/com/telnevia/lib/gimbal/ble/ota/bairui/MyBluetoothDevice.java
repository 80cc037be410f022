/*
 * Stand-in for the BaiRui (iBridge) BLE OTA SDK's device wrapper, which no registry serves: an Android
 * BluetoothDevice with the SDK's mode (normal or OTA).
 */
package com.telnevia.lib.gimbal.ble.ota.bairui;

import android.bluetooth.BluetoothDevice;

public class MyBluetoothDevice {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_OTA = 1;

    public final BluetoothDevice device;
    public int mode = MODE_NORMAL;

    public MyBluetoothDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
