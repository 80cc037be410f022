/*
 * Handles each connection-status reply from the device. A parsed DeviceInfoModel counts as
 * connected, and anything else counts as a failed attempt. State shared on GaloisDevice
 * (retryCount, connecting, deviceInfo) decides whether onConnected is posted or connectFailed is
 * raised after repeated failures.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.galois.model.DeviceInfoModel
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.NetWorkUtil

internal class ConnectStatusCallback(private val galoisDevice: GaloisDevice) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(success: Boolean, json: String?, errorCode: Int, errorMsg: String?) {
        RsLog.logDefault("updateConnectStatus systemInfo $success $errorCode $errorMsg")
        val systemInfo = JsonUtil.fromJson(json, DeviceInfoModel::class.java)
        if (success && systemInfo != null) {
            RsLog.logDefault("galois connected 连接成功")
            galoisDevice.retryCount = 0
            // The serial numbers are compared only when a previous deviceInfo exists. A different
            // serial reports failure, yet the code below still runs and, if connecting is false,
            // stores the new info.
            if (galoisDevice.deviceInfo != null && systemInfo.deviceSN != (galoisDevice.deviceInfo?.deviceSN ?: "")) {
                galoisDevice.connectFailed(RsException(-10000, "设备变更,pre = ${galoisDevice.deviceInfo?.deviceSN ?: ""} now = ${systemInfo.deviceSN}"))
            }
            // connecting works as a latch, so successful polls arriving while it is true do not
            // post onConnected again.
            if (!galoisDevice.connecting) {
                RsLog.logTitle("galois connected")
                RsLog.logDefault(systemInfo.toString())
                RsLog.logEmpty()
                galoisDevice.connecting = true
                galoisDevice.deviceInfo = systemInfo
                postWrapped {
                    galoisDevice.connectCallback?.onConnected(systemInfo)
                }
            }
        } else {
            var exception = RsException(errorCode, errorMsg ?: "unknown error")
            // A successful call whose JSON did not parse is reported with code -10016 instead of
            // the transport's code.
            if (success) {
                exception = RsException(-10016, "response body is empty or invalid")
            }
            galoisDevice.retryCount++
            RsLog.logDefault("galois connected 连接失败$exception mUpdateConnectStatusFailCount = ${galoisDevice.retryCount}")
            // Example with Wi-Fi on: failures 1 and 2 are silent, and failures 3 to 5 fail only if
            // the current Wi-Fi is no longer the device's. The sixth failure, or any failure with
            // Wi-Fi off, resets the count and fails.
            if (galoisDevice.retryCount <= 5 && NetWorkUtil.isWifiEnabled(RsBase.instance.application)) {
                if (galoisDevice.retryCount > 2) {
                    if (NetWorkUtil.isConnectedToGaloisDevice(RsBase.instance.application)) {
                        RsLog.logDefault("galois connected 虽然连接失败，但是 wifi 名字拿到仍旧是伽罗华设备，暂时不认为失败，$exception")
                    } else {
                        galoisDevice.retryCount = 0
                        galoisDevice.connectFailed(exception)
                    }
                }
            } else {
                galoisDevice.retryCount = 0
                galoisDevice.connectFailed(exception)
            }
        }
    }
}
