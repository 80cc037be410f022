/*
 * Receives the device-config reply requested by BaseShootFragFetchConfigTask. When the reply has a
 * running_status, it posts a BaseShootFragRunningStatusTask for the fragment through postWrapped.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.module_device_manage.UserDeviceConfigResponseModel
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

internal class BaseShootFragUserConfigCallback(
    private val frag: BaseShootFrag,
    private val scanResultModel: ScanResultModel
) : CaptureGlobal.GetUserDeviceConfigCallback {
    override fun onResult(
        userDeviceConfigResponseModel: UserDeviceConfigResponseModel?,
        rsException: RsException?
    ) {
        // A null response or a null running_status does nothing, and rsException is not read here.
        if (userDeviceConfigResponseModel != null) {
            userDeviceConfigResponseModel.running_status?.let { status ->
                postWrapped(
                    BaseShootFragRunningStatusTask(
                        frag,
                        scanResultModel,
                        status
                    )
                )
            }
        }
    }
}
