/*
 * Interprets the device status reply that follows a shoot error and decides which error, if any,
 * reaches onShootFailed. A parsed status with the TF card mounted forwards the original exception,
 * except code -10028, which is only logged. An unmounted card replaces it with code 69991001.
 * Unparsable or failed replies are counted in shootProgress, shared with the device, and reported
 * only once the count passes ten.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.device.galois.model.GaloisStatusResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil

internal class ShootStatusCallback(private val galoisDevice: GaloisDevice, private val exception: RsException) : RsCppReleaseApiJsonCallback() {
    override fun onResponse(success: Boolean, json: String?, errorCode: Int, errorMsg: String?) {
        if (success) {
            val result: GaloisStatusResult? = JsonUtil.fromJson(json, GaloisStatusResult::class.java)
            if (result != null) {
                if (result.tFMounted) {
                    if (exception.code == -10028) {
                        // 上一轮错误是404
                        RsLog.logDefault("checkStatus failed（TF卡是挂载状态） ----- 404报错，已忽略：${exception.msg}")
                    } else {
                        galoisDevice.onShootFailed(exception)
                        RsLog.logDefault("checkStatus failed（TF卡是挂载状态） ----- ${exception}")
                    }
                } else {
                    // The replacement code and reason go through GaloisError, so getErrorMsg
                    // builds the message the same way it does for device-sent errors.
                    val error = GaloisError().apply {
                        this.errorCode = 69991001
                        this.errorReason = "TF未挂载"
                    }
                    val e = RsException(error.errorCode, error.getErrorMsg())
                    galoisDevice.onShootFailed(e)
                    RsLog.logDefault("checkStatus failed之后，checkTF failed ----- ${e}")
                }
            } else {
                // Example: with shootProgress at 10, this increment makes 11, so the original
                // exception is reported and the counter goes back to 0. Counts 1 to 10 pass
                // silently.
                galoisDevice.shootProgress++
                if (galoisDevice.shootProgress > 10) {
                    galoisDevice.shootProgress = 0
                    galoisDevice.onShootFailed(exception)
                    RsLog.logDefault("checkStatus failed ----- $exception")
                    RsLog.logDefault("checkStatus failed之后，checkTF failed ----- responseJson is not GaloisStatusResult, responseJson：$json")
                }
            }
        } else {
            // This uses the same counter as the unparsable case above, so both kinds of failed
            // check add to one total.
            galoisDevice.shootProgress++
            if (galoisDevice.shootProgress > 10) {
                galoisDevice.shootProgress = 0
                galoisDevice.onShootFailed(exception)
                RsLog.logDefault("checkStatus failed ----- $exception")
                RsLog.logDefault("checkStatus failed之后，checkTF failed ----- errorCode：$errorCode + errorMsg：$errorMsg")
            }
        }
    }

}
