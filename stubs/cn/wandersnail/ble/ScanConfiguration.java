/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.ScanConfiguration), which no registry serves.
 */
package cn.wandersnail.ble;

import android.bluetooth.le.ScanSettings;

public class ScanConfiguration {
    ScanSettings scanSettings;
    int rssiLowLimit = -120;
    boolean acceptSysConnectedDevice;
    boolean onlyAcceptBleDevice;

    public ScanConfiguration setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
        return this;
    }

    public ScanConfiguration setRssiLowLimit(int rssiLowLimit) {
        this.rssiLowLimit = rssiLowLimit;
        return this;
    }

    public ScanConfiguration setAcceptSysConnectedDevice(boolean accept) {
        this.acceptSysConnectedDevice = accept;
        return this;
    }

    public ScanConfiguration setOnlyAcceptBleDevice(boolean only) {
        this.onlyAcceptBleDevice = only;
        return this;
    }
}
