/*
 * Stand-in for wandersnail's easyble-x (cn.wandersnail.ble.callback.ScanListener), which no registry serves.
 */
package cn.wandersnail.ble.callback;

import cn.wandersnail.ble.Device;

public interface ScanListener {
    void onScanStart();

    void onScanStop();

    void onScanResult(Device device, boolean isConnectedBySys);

    void onScanError(int errorCode, String errorMsg);
}
