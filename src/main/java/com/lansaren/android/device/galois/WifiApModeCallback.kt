package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.postWrapped
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.model.RsException

class WifiApModeCallback(private val callback: InfoCallback<String>) : RsCppReleaseApiJsonCallback() {
    /**
     * The body is ignored. The result value is always an empty string, so callers must rely on the
     * exception alone.
     */
    override fun onResponse(isSuccess: Boolean, body: String?, errorCode: Int, errorMsg: String?) {
        if (!isSuccess) {
            // Keeps the device's error code, and a null errorMsg becomes "unknown error".
            val exception = RsException(
                errorCode,
                errorMsg ?: "unknown error"
            )

            postWrapped {
                callback.onResult("", exception)
            }
        } else {
            postWrapped {
                callback.onResult("", null)
            }
        }
    }
}
