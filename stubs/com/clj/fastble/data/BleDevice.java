// Stand-in for FastBle's (com.clj.fastble:FastBleLib, not served) BleDevice: a scanned BLE device, as
// the 360-camera SDK's IBleConnectDelegate.connectBle takes it. Only what the callers need.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {

    private final BluetoothDevice mDevice;

    public BleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }
}
