/*
 * Logs the success flag, error code and message of a device API response and does nothing else;
 * the body is never read.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.log.RsLog

class DownloadTarSuccessCallback : RsCppReleaseApiJsonCallback() {
    override fun onResponse(isSuccess: Boolean, body: String?, errorCode: Int, errorMsg: String?) {
        RsLog.logShoot("清理伽罗华数据结果 isSuccess=$isSuccess errorCode=$errorCode errorMsg=$errorMsg")
    }
}
