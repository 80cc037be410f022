/*
 * Declares the BLE work a camera hands off: waking a camera by type and device code, scanning
 * through a listener, and connecting or disconnecting a device.
 */
package com.melsatra.sdk.camera;

import com.clj.fastble.data.BleDevice;

/**
 * BLE连接委托接口
 */
public interface IBleConnectDelegate {

    void startWakeUpBle(CameraType cameraType, String deviceCode, byte expire);

    void stopWakeUpBle();

    boolean isScanIdle();

    void setScanListener(BaseCamera.IScanBleListener scanListener);

    void stopScan();

    void startScan();

    void connectBle(BleDevice bleDevice, boolean phoneWifiOpen);

    void disconnect();

}
