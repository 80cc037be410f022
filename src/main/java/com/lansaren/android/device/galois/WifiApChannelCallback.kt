/*
 * Reads the Wi-Fi AP channel from a response body parsed as a JSON string, then reports either
 * that channel or an RsException to an InfoCallback through postWrapped.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.JsonUtil

internal class WifiApChannelCallback(
    private val infoCallback: InfoCallback<String>
) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(success: Boolean, body: String?, code: Int, err: String?) {
        val wifiChannel = JsonUtil.fromJson(body, String::class.java)
        if (!success || wifiChannel == null) {
            // Inside this branch a true success flag can only mean that parsing failed. For
            // example, success=true with a body that yields null gives -10016, while success=false
            // gives the device's code and message.
            val bodyEmpty = success
            val exception = if (bodyEmpty) {
                RsException(-10016, "response body is empty or invalid")
            } else {
                RsException(code, err ?: "unknown error")
            }
            postWrapped {
                infoCallback.onResult("", exception)
            }
            return
        }
        postWrapped {
            infoCallback.onResult(wifiChannel, null)
        }
    }

}
