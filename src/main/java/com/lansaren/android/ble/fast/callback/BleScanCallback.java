/*
 * Follows a BLE scan: whether it started, each device as it is found, and the collected list when
 * it finishes.
 */
package com.lansaren.android.ble.fast.callback;

import com.lansaren.android.ble.fast.data.BleDevice;

import java.util.List;

public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
