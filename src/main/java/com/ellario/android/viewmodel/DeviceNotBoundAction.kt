/*
 * Marks the device model as disconnected with a not-bound error, keeping the previous status's
 * device info so observers still see which device dropped.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.device.ConnectStatus
import com.lansaren.android.model.RsException

class DeviceNotBoundAction(private val model: GaloisDeviceModel) : () -> Unit {
    override fun invoke() {
        val connectException = RsException(30007, "device not bind")
        val preConnectStatus = model.connectStatusMutable.value
        // 解绑建立断开连接
        model.connectStatusMutable.value = ConnectStatus(
            false,
            preConnectStatus?.shootDeviceInfo,
            connectException
        )
    }
}
