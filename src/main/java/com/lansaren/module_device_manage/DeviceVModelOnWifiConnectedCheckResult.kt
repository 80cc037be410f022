/*
 * Handles the permission result that follows joining a device's Wi-Fi. When permission is granted,
 * it calls updateDeviceWifiName and then uses the in-use device to choose between doing nothing,
 * proceeding, or disconnecting that device first and proceeding. For POINCARE, proceeding only
 * records the SSID. For other types it builds a scan result from the SSID, queries the bind
 * status, and publishes the in-use device inside postWrapped, plus the not-bound event if the
 * device is unbound. Unlike the post-connect handler, it never touches the connecting device or
 * the per-type result.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.project.UserCenter
import com.lansaren.android.wifi.WifiDeviceModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.lansaren.module_device_manage.wifi.models.DeviceInfo
import com.lansaren.module_device_manage.wifi.models.ScanResultModel
import com.lansaren.module_device_manage.wifi.models.State

/**
 * desc   : 连接wifi
 *
 */
internal class DeviceVModelOnWifiConnectedCheckResult(
    private val deviceType: DeviceType,
    private val wifiDeviceModel: WifiDeviceModel
) : (Boolean) -> Unit {
    override fun invoke(permissionGain: Boolean) {
        val that = DeviceVModel.instance
        RsLog.logConnection("checkPermission gain = $permissionGain inUsed = ${that.inUsedDevice.value}")
        // A denied permission ends here after the log line, leaving all state unchanged.
        if (!permissionGain) {
            return
        }
        // Everything below runs in the callback passed to updateDeviceWifiName, so only after that
        // update reports back.
        that.updateDeviceWifiName(deviceType, wifiDeviceModel) {
            val inUsedDeviceValue = that.inUsedDevice.value
            // The checks run in order. No in-use device means proceed. A successful camera whose
            // displayName equals the SSID means already connected, so nothing happens. An in-use
            // device that is not SUCCESS means proceed. Any other successful device is
            // disconnected first. For example, with a connected camera named A, joining A does
            // nothing, while joining B disconnects the camera before proceeding.
            if (null == inUsedDeviceValue) {
                onConnectSuccess()
            } else if (/* 相机类型并且 */ that.isCameraType(inUsedDeviceValue.deviceType) &&
                inUsedDeviceValue.state == State.SUCCESS &&
                inUsedDeviceValue.deviceInfo?.scanResultModel?.displayName == wifiDeviceModel.ssId
            ) {
                // 设备已连接
                RsLog.logConnection("设备已连接")
            } else if (inUsedDeviceValue.state != State.SUCCESS) {
                //未连接的正常执行
                onConnectSuccess()
            } else {
                // 断开已有连接（蓝牙V）并执行onConnect...
                that.getDeviceManager(inUsedDeviceValue.deviceType)
                    .disconnect(
                        inUsedDeviceValue.deviceInfo!!.scanResultModel.bssId,
                        object :
                            DisconnectedCallback {
                            // Only onSuccess is overridden here, so the connect step runs only
                            // after a reported successful disconnect.
                            override fun onSuccess(id: String) {
                                onConnectSuccess()
                            }
                        })
            }

        }
    }

    private fun onConnectSuccess() {
        // POINCARE stops after storing the SSID, so joining its Wi-Fi alone does not change the
        // in-use device.
        if (deviceType == DeviceType.POINCARE) {
            RsLog.logConnection("updateCurrentConnectedWifiName ${wifiDeviceModel.ssId} 庞加莱不做连上wifi就视为连接的逻辑")
            DeviceVModel.instance.mutableInUsedWifi.value = wifiDeviceModel.ssId
            return
        }
        var scanResultModel = ScanResultModel.ofName(wifiDeviceModel.ssId)
        val isDirect = scanResultModel.isDirect
        scanResultModel.isDirect = isDirect

        //先判断当前设备是否有绑定关系
        DeviceVModel.instance.getDeviceManager(deviceType)
            .queryBindStatus(scanResultModel, { sn, bindStatus ->
                postWrapped {
                    // A non-empty serial overrides deviceId, and a null or empty one keeps the
                    // existing value.
                    if (null != sn && sn.isNotEmpty()) {
                        scanResultModel.deviceId = sn
                    }
                    // When the device is unbound, the in-use device becomes FAILED while the
                    // not-bound event reports SUCCESS, and both share the same deviceInfo object
                    // marked connected.
                    if (bindStatus == false) {
                        val deviceInfo = DeviceInfo(
                            scanResultModel = scanResultModel,
                            deviceType = deviceType,
                            connected = true
                        )
                        deviceInfo.deviceBindStatus = bindStatus
                        DeviceVModel.instance.mutableInUsedDevice.value = ConnectResult(
                            state = State.FAILED,
                            deviceType = deviceType,
                            deviceInfo = deviceInfo
                        )
                        DeviceVModel.instance.mutableNotBindDevice.value = ConnectResult(
                            state = State.SUCCESS,
                            deviceType = deviceType,
                            deviceInfo = deviceInfo
                        )
                    } else {
                        //记录到本地
                        DeviceVModel.instance.getDeviceManager(deviceType).connectWithHistory(
                            scanResultModel,
                            UserCenter.instance.uid ?: "",
                            null
                        )
                        // success callback
                        val deviceInfo = DeviceInfo(
                            scanResultModel = scanResultModel,
                            deviceType = deviceType,
                            connected = true
                        )
                        deviceInfo.deviceBindStatus = bindStatus
                        // When the device is bound, it is recorded in history and then published
                        // as the in-use device with SUCCESS.
                        DeviceVModel.instance.mutableInUsedDevice.value = ConnectResult(
                            state = State.SUCCESS,
                            deviceType = deviceType,
                            deviceInfo = deviceInfo
                        )
                    }
                }
            })

    }
}
