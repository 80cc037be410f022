/*
 * Passes a close-up photo sync check's response JSON to a lambda, but only when the call succeeded
 * and the body is non-null.
 */
package com.lansaren.android.device.poincare

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.model.RsException

class PoincareDeviceJbusImpCheckHandleCloseupPhotoNotSyncCallback(
    val callback: (String, RsException?) -> Unit
) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(
        isSuccess: Boolean,
        responseJson: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        if (isSuccess && responseJson != null) {
            callback.invoke(responseJson, null)
        } else {
            // Every other case lands here, including a success with null JSON; errorCode and
            // errorMsg are discarded in favour of the fixed RsException(-10000, "").
            callback.invoke("", RsException(-10000, ""))
        }
    }
}
