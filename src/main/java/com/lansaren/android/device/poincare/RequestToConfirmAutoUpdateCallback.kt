/*
 * Turns a JSON API response into one call of the result lambda: on success it passes the raw data
 * string with no error, otherwise it passes an empty string and a PoincareException.
 */
package com.lansaren.android.device.poincare

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.model.PoincareException
import com.lansaren.android.model.RsException

/**
 * declaration of API callback
 */
class RequestToConfirmAutoUpdateCallback(private val onResult: ((String, RsException?) -> Unit)) :
    RsCppReleaseApiJsonCallback() {
    override fun onResponse(success: Boolean, data: String?, code: Int, message: String?) {
        super.onResponse(success, data, code, message)
        if (success) {
            // A success with null data throws here, so onResult is not called.
            onResult.invoke(data!!, null)
        } else {
            // The response code is kept, and a null message is replaced by a fixed default text.
            val e = PoincareException(
                code, message ?: "requestToConfirmAutoUpdate fail"
            )
            onResult.invoke("", e)
        }
    }
}
