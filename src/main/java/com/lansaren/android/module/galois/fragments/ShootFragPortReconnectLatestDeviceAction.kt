/*
 * Reconnects to the most recently modified Galois device in history when auto-reconnect is
 * allowed. Otherwise, or when the history is empty, it opens Wi-Fi settings with the
 * network-recover request code, which onNetworkScreenResult handles.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.DeviceType
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.module_device_manage.DeviceVModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ShootFragPortReconnectLatestDeviceAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        if (port.shootVModel.canAutoReconnect()) {
            val deviceInfos =
                DeviceVModel.getDeviceHistory(DeviceType.GALOIS).deviceInfoList
            // reconnect to the device with the latest modify time
            deviceInfos.maxByOrNull { it.scanResultModel.modifyTime }?.let {
                CoroutineScope(Dispatchers.Main).launch {
                    connectDeviceShowingProgress(
                        it,
                        port
                    )
                }
            }
                ?: run { NetWorkUtil.openWifiSettingsForResult(port.requireActivity(), NetWorkUtil.REQUEST_CODE_NETWORK_RECOVER) }
        } else
            NetWorkUtil.openWifiSettingsForResult(port.requireActivity(), NetWorkUtil.REQUEST_CODE_NETWORK_RECOVER)
    }
}
