/*
 * Receives a user device config fetched through CaptureGlobal and stores it on the scan result
 * held as the not-bound device. It does so only when that scan result equals the one this callback
 * was built for.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.RsException
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class DeviceConfigCallback(
    private val scanResultModel: ScanResultModel,
    private val deviceTypeValue: Int
) : CaptureGlobal.GetUserDeviceConfigCallback {

    override fun onResult(model: UserDeviceConfigResponseModel?, e: RsException?) {
        DeviceVModel.mutableNotBindDevice.value?.deviceInfo?.scanResultModel.run {
            // Replies for any other scan result, or when no not-bound device exists, are dropped
            // without change.
            if (this != null && this == scanResultModel) {
                userDeviceConfig = model?.config
                // running_status is copied only for PAN and only while CaptureGlobal reports a
                // connection; a null model sets the copied fields to null.
                if (CaptureGlobal.isConnected() && deviceTypeValue == DeviceType.PAN.value) {
                    runningStatus = model?.running_status
                }
            }
        }
    }
}
