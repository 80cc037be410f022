/*
 * Relays a point-cloud slice index request for one scan layer to a lambda and logs each response
 * with scanId and layer. On success the raw responseJson is the downloadPath argument; on failure
 * the lambda gets an empty string and a PoincareException.
 */
package com.lansaren.android.device.poincare

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareException
import com.lansaren.android.model.RsException

/**
 * layer and scanId are used only for logging.
 */
class PoincareDeviceJbusImpRequestPointCloudSliceIndexCallback(
    val scanId: String,
    val layer: String,
    val callback: (
        downloadPath: String,
        rsException: RsException?
    ) -> Unit
) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(
        isSuccess: Boolean,
        responseJson: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        super.onResponse(isSuccess, responseJson, errorCode, errorMsg)
        // Logging happens before the lambda runs, so a failure is recorded with its layer even
        // though the exception message is the generic "request fail".
        RsLog.logDefault("requestPointCloudSliceIndex scanId = $scanId layer = $layer isSuccess = $isSuccess responseJson = $responseJson errorCode = $errorCode errorMsg = $errorMsg")
        if (isSuccess) {
            // On success, a null responseJson throws NullPointerException instead of calling the
            // lambda.
            callback.invoke(
                responseJson!!,
                null
            )
        } else {
            callback.invoke(
                "",
                PoincareException(errorCode, errorMsg ?: "request fail")
            )
        }
    }
}
