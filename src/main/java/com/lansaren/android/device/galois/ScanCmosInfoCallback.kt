/*
 * Turns the native scan-CMOS-info response into an InfoCallback result, delivering every outcome
 * through postWrapped rather than calling back directly.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.postWrapped
import com.lansaren.android.device.galois.callback.InfoCallback
import com.lansaren.android.device.galois.model.CmosSize
import com.lansaren.android.device.galois.model.GaloisScanCmosInfo
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.JsonUtil

// getGaloisScanCmosInfo接口的返回结果回调
class ScanCmosInfoCallback(private val callback: InfoCallback<GaloisScanCmosInfo>): RsCppReleaseApiJsonCallback() {
    override fun onResponse(
        success: Boolean,
        response: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        // Parsing runs before the success check, so a failed call whose body happens to parse
        // still takes the error branch.
        val cameraInfo = JsonUtil.fromJson(response, GaloisScanCmosInfo::class.java)
        if (success && cameraInfo != null) {
            postWrapped {
                callback.onResult(cameraInfo, null)
            }
        } else {
            // 请求成功但返回内容无法解析时，使用专门的错误码
            var ex: RsException? = null
            if (success && cameraInfo == null) {
                ex = RsException(-10016, "response body is empty or invalid")
            } else {
                ex = RsException(errorCode, errorMsg?: "unknown error")
            }
            postWrapped {
                // On error the callback still gets a non-null placeholder with empty strings and a
                // 0 by 0 CmosSize, so receivers must check the exception first.
                callback.onResult(GaloisScanCmosInfo("", "", "", CmosSize(0, 0)), ex)
            }
        }
    }

}
