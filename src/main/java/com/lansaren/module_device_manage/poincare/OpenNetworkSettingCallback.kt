/*
 * Turns a chosen network into a Wi-Fi connect request for a POINCARE device, and maps the outcome
 * to an error callback: null on success, an RsException with code -10000 otherwise.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.module_device_manage.DeviceVModel

internal class OpenNetworkSettingCallback(
    private val callback: (RsException?) -> Unit
) : (NetWork) -> Unit {
    override fun invoke(network: NetWork) {
        DeviceVModel.instance.connectWifi(
            DeviceType.POINCARE,
            network.ssid,
            network.password
        ) { success ->
            if (success == true) {
                callback.invoke(null)
            } else {
                // Both false and null outcomes land here, since the check above compares to true.
                callback(RsException(-10000, "设备连接网络失败，请重试"))
            }
        }
    }
}
