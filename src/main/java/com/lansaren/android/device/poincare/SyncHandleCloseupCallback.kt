/*
 * Passes the response data to the result lambda only when the call succeeds with non-null data.
 */
package com.lansaren.android.device.poincare

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.model.RsException

/**
 * declaration of API callback
 */
@Suppress("unused")
class SyncHandleCloseupCallback(private val onResult: ((String, RsException?) -> Unit)) :
    RsCppReleaseApiJsonCallback() {

    override fun onResponse(success: Boolean, data: String?, code: Int, message: String?) {
        if (success && data != null) {
            onResult.invoke(data, null)
        } else {
            // Every other case drops the response code and message and reports the fixed code
            // -10000.
            onResult.invoke("", RsException(-10000, ""))
        }
    }
}
