/*
 * Reacts to the stages of a Wi-Fi device connection. When a connection starts, it runs onConnected
 * unless DeviceVModel already reports that scan result as connected. On a failed connect, it
 * refetches a missing user device config through CaptureGlobal. On an error, it posts a
 * ConnectFailAction built from the type and scan result given at construction.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.project.UserCenter
import com.lansaren.module_device_manage.wifi.interfaces.WifiConnectListener
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class WifiConnectCallback(
    private val onConnected: () -> Unit,
    private val deviceType: DeviceType,
    private val model: ScanResultModel
) : WifiConnectListener {

    override fun onConnectStarted(scanResultModel: ScanResultModel) {
        // The scan result passed in here, not the constructor's model, decides whether onConnected
        // runs.
        if (DeviceVModel.isConnectedTo(scanResultModel)) {
            RsLog.logConnection("设备已连接 ---- $scanResultModel")
        } else {
            RsLog.logConnection("连接成功 ---- $scanResultModel")
            onConnected()
        }
    }

    override fun onConnectSuccess(scanResultModel: ScanResultModel?) {
    }

    override fun onConnectFailed(scanResultModel: ScanResultModel?) {
        // 设备配置为空时重新获取
        if (scanResultModel != null && scanResultModel.userDeviceConfig == null) {
            // The fetch needs a non-empty device id and a non-empty UserCenter uid; without both,
            // nothing happens.
            if (!scanResultModel.deviceId.isNullOrEmpty() && !UserCenter.getUid()
                    .isNullOrEmpty()
            ) run {
                // Falls back to type value 1 when the display name maps to no device type, so an
                // unknown name is fetched as type 1.
                var deviceType = 1
                DeviceVModel.getDeviceTypeByName(scanResultModel.displayName)?.let {
                    deviceType = it.value
                }
                CaptureGlobal.fetchUserDeviceConfig(
                    deviceType,
                    scanResultModel.deviceId,
                    DeviceConfigCallback(scanResultModel, deviceType)
                )
            }
        }
    }

    override fun onConnectError(errorMsg: String?, errorCode: Int) {
        RsLog.logConnection("连接失败 $errorCode $errorMsg")
        // Error code 68011 is logged and returned early, so no FAILED result is published for it.
        if (errorCode == 68011) {
            RsLog.logConnection("忽略主动断开逻辑 $errorCode $errorMsg")
            return
        }
        // Every other error is queued through postWrapped and reported for the constructor's type
        // and model.
        postWrapped(ConnectFailAction(deviceType, model, errorCode, errorMsg))
    }
}
