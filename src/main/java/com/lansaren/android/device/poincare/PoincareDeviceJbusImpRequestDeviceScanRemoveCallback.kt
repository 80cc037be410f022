/*
 * Hands the result of a device scan removal request to a lambda: raw JSON with null on success, an
 * empty string with a PoincareException on failure.
 */
package com.lansaren.android.device.poincare

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.model.PoincareException
import com.lansaren.android.model.RsException

class PoincareDeviceJbusImpRequestDeviceScanRemoveCallback(
    val callback: (
        jsonString: String,
        rsException: RsException?
    ) -> Unit
) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(
        isSuccess: Boolean,
        responseJson: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        // The base onResponse runs before the lambda is dispatched.
        super.onResponse(isSuccess, responseJson, errorCode, errorMsg)
        if (isSuccess) {
            callback.invoke(responseJson!!, null)
        } else {
            // A null errorMsg becomes "requestDeviceScanRemove fail".
            callback.invoke(
                "",
                PoincareException(errorCode, errorMsg ?: "requestDeviceScanRemove fail")
            )
        }
    }
}
