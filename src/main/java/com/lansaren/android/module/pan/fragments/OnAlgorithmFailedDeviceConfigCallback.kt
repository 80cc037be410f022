/*
 * Last network step of the failure chain. It turns a fetched device config into a posted
 * OnAlgorithmFailedResultAction, which later runs the stored callback with the scan's device id
 * and the config's running status.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.module_device_manage.UserDeviceConfigResponseModel
import com.lansaren.module_device_manage.wifi.models.ScanResultModel

class OnAlgorithmFailedDeviceConfigCallback(
    private val blockInside: (String, String) -> Unit,
    private val scanResultModel: ScanResultModel
) : CaptureGlobal.GetUserDeviceConfigCallback {
    override fun onResult(
        model: UserDeviceConfigResponseModel?,
        error: RsException?
    ) {
        // A non-null error is never looked at. A null model or a null running_status ends here
        // without calling blockInside.
        if (model != null) {
            model.running_status?.let {
                postWrapped(
                    OnAlgorithmFailedResultAction(
                        blockInside,
                        scanResultModel,
                        it
                    )
                )
            }
        }
    }
}
