/*
 * Adapts the native JSON callback of an add-point-control request to a Kotlin lambda and logs
 * every outcome with the model's scanId and name. On success the lambda gets the raw response JSON
 * and a null exception; on failure it gets an empty string and a PoincareException.
 */
package com.lansaren.android.device.poincare

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareException
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.RsException

class PoincareDeviceJbusImpAddPointControlCallback(
    val model: PointControlModel,
    val callback: (String, RsException?) -> Unit
) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(
        isSuccess: Boolean,
        responseJson: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        super.onResponse(isSuccess, responseJson, errorCode, errorMsg)
        // The log line is written before the lambda runs, so failures are recorded even if the
        // lambda throws.
        RsLog.logDefault("addPointControl scanId = ${model.scanId} pontControl = ${model.name} isSuccess = $isSuccess responseJson = $responseJson errorCode = $errorCode errorMsg = $errorMsg")
        if (isSuccess) {
            // If the call succeeds but responseJson is null, this throws NullPointerException and
            // the lambda never runs.
            callback.invoke(responseJson!!, null)
        } else {
            callback.invoke("", PoincareException(errorCode, errorMsg ?: "add fail"))
        }
    }
}
