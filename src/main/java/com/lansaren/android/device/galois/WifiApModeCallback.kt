/*
 * Reads the Wi-Fi AP mode from a response body, first as a JSON string and otherwise from the mode
 * field of a JSON object. It reports the mode or an RsException to an InfoCallback through
 * postWrapped, using -10016 for a successful call with no usable mode.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.model.RsException
import com.lansaren.android.postWrapped
import com.lansaren.android.utils.JsonUtil
import org.json.JSONException
import org.json.JSONObject

internal class WifiApModeCallback(
    private val infoCallback: InfoCallback<String>
) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(success: Boolean, body: String?, code: Int, err: String?) {
        var wifiMode = JsonUtil.fromJson(body, String::class.java)
        // A null body skips the fallback, so a successful call without a body ends with -10016.
        if (wifiMode == null && body != null) {
            // 响应体不是 JSON 字符串时，改从 JSON 对象的 mode 字段读取
            val jsonObject = try {
                JSONObject(body)
            } catch (e: JSONException) {
                null
            }
            // optString yields "" when "mode" is absent, so a parsed object always ends with a non-null
            // mode and reports success with "".
            wifiMode = jsonObject?.optString("mode")
        }
        // A failed call is reported as an error even when a mode was parsed.
        if (!success || wifiMode == null) {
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
            infoCallback.onResult(wifiMode, null)
        }
    }

}
