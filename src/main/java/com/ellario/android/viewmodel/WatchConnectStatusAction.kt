/*
 * Applies a new connection status to the device model, first checking bind status when a serial
 * number is present. An unbound device is reported through DeviceNotBoundAction instead. A
 * connected status also triggers the model's connect hook and refreshes country, Wi-Fi AP mode and
 * channel.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped

class WatchConnectStatusAction(
    private val deviceSN: String?,
    private val model: GaloisDeviceModel,
    private val connectStatus: ConnectStatus
) : () -> Unit {
    override fun invoke() {
        if (deviceSN != null && deviceSN.isNotEmpty()) {
            val deviceBindStatus = CaptureGlobal.instance.checkDeviceBindStatus(deviceSN)
            RsLog.shoot("watchConnect CheckDeviceBindStatus end, deviceSN=$deviceSN, deviceBindStatus=$deviceBindStatus")
            // Only a false result aborts here; any other result falls through and applies the
            // status.
            if (deviceBindStatus == false) {
                postWrapped(DeviceNotBoundAction(model))
                return
            }
        }
        model.connectStatusMutable.value = connectStatus
        if (connectStatus.connected) {
            model.onDeviceConnected()
            model.invokeUpdateCountry()
            model.invokeUpdateWifiApMode()
            model.invokeUpdateWifiChannel()
        }
    }
}
