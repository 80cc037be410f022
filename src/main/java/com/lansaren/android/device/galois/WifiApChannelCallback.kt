package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.postWrapped
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.model.RsException

class WifiApChannelCallback(private val callback: InfoCallback<String>) : RsCppReleaseApiJsonCallback() {
    /**
     * The body is never read. The caller always receives an empty string, and a null exception
     * means success.
     */
    override fun onResponse(isSuccess: Boolean, body: String?, errorCode: Int, errorMsg: String?) {
        if (!isSuccess) {
            // Keeps the device's error code and uses "unknown error" when errorMsg is null.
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
