/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.DeviceCreator), which no registry serves:
 * turns a scanned Android device into the app's Device, or null to skip it.
 */
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public interface DeviceCreator {
    Device create(BluetoothDevice device, ScanResult scanResult);
}
