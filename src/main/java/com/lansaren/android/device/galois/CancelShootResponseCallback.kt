/*
 * Handles the device's reply to a cancel-shoot request. On success the shoot state is reset before
 * the caller is told. On failure the caller gets the error first, and the state is reset after
 * that.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.callback.ShootCancelCallback
import com.lansaren.android.model.RsException

class CancelShootResponseCallback(
    private val callback: ShootCancelCallback,
    private val device: GaloisDevice
) : RsCppReleaseApiJsonCallback() {

    override fun onResponse(
        isSuccess: Boolean,
        responseBody: String?,
        code: Int,
        errorMsg: String?
    ) {
        if (isSuccess) {
            device.resetShootState()
            callback.onSuccess()
        } else {
            // The transport code is passed through as is. A null message becomes "unknown error".
            val e = RsException(code, errorMsg ?: "unknown error")
            callback.onCancelError(e)
            device.resetShootState()
        }
    }
}
