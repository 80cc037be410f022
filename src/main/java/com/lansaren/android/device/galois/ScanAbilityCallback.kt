/*
 * Parses the device's scan-ability response into a ScanAbilityResult and hands either that result
 * or an RsException to the optional callback. On success it also stores the result on the device
 * and releases the device's Galois WebSocket when a URL is present.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.model.ScanAbilityResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil

internal class ScanAbilityCallback(
    private val callback: ((ScanAbilityResult?, RsException?) -> Unit)?,
    private val device: GaloisDevice
) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(isSuccess: Boolean, body: String?, errorCode: Int, errorMsg: String?) {
        val result = JsonUtil.fromJson(body, ScanAbilityResult::class.java)
        // Success needs both the device flag and a parsed result, so a successful call whose body
        // cannot be parsed takes the failure branch.
        if (isSuccess && result != null) {
            RsLog.logShoot("检查伽罗华能力 onSuccess result = $result")
            // The callback runs before the result is stored, so inside the callback
            // device.scanAbilityResult still holds its previous value.
            callback?.invoke(result, null)
            device.scanAbilityResult = result
            if (device.hasWebSocketUrl()) {
                device.releaseGaloisWs()
            }
        } else {
            var exception =  RsException(
                errorCode,
                errorMsg ?: "unknown error"
            )
            // A successful response that could not be parsed counts as an empty body
            if (isSuccess) {
                exception = RsException(
                    -10016,
                    "response body is empty or invalid"
                )
            }
            // Logs the device's original code and message, even when the exception passed on was
            // replaced by -10016.
            RsLog.logShoot("检查伽罗华能力 onFail errorCode = $errorCode, errorMsg = $errorMsg")
            callback?.invoke(null, exception)
        }
    }
}
