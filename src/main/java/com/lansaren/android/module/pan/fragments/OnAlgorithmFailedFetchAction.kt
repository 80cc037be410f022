/*
 * Starts the failure chain. It requests the user device config for the scan's device id and hands
 * blockInside and the scan to OnAlgorithmFailedDeviceConfigCallback.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class OnAlgorithmFailedFetchAction(
    private val scanResultModel: ScanResultModel,
    private val blockInside: (String, String) -> Unit
) : () -> Unit {
    override fun invoke() {
        // The device type is always PAN, whatever scan is passed in.
        CaptureGlobal.fetchUserDeviceConfig(
            DeviceType.PAN.value,
            scanResultModel.deviceId,
            OnAlgorithmFailedDeviceConfigCallback(blockInside, scanResultModel)
        )
    }
}
