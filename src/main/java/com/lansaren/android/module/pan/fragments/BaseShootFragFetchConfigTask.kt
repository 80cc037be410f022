/*
 * Requests the user's device config for a PAN device by the scanned deviceId through
 * CaptureGlobal. The reply goes to BaseShootFragUserConfigCallback, which may post a
 * running-status task back to the fragment.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

internal class BaseShootFragFetchConfigTask(
    private val scanResultModel: ScanResultModel,
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        CaptureGlobal.fetchUserDeviceConfig(
            DeviceType.PAN.value,
            scanResultModel.deviceId,
            BaseShootFragUserConfigCallback(frag, scanResultModel)
        )
    }
}
