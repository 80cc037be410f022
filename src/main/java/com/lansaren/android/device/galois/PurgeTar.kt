/*
 * Asks the device API center to purge a scan and turns its asynchronous response into a blocking
 * call. The response handler completes a CompletableFuture, and the future is joined before the
 * callback runs. The callback receives null on success, an RsException when the device reports
 * failure, or any throwable raised while sending the request or waiting for it.
 */
package com.lansaren.android.device.galois

import com.lansaren.RsCppReleaseApiJsonCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.rsdevicecontroller.RsGaloisDeviceApiCenter
import java.util.concurrent.CompletableFuture

fun purgeTar(scanId: String, callback: (Throwable?) -> Unit) {
    try {
        val future = CompletableFuture<RsException?>()
        RsGaloisDeviceApiCenter.sharedInstance()
            .purgeScan(scanId, object : RsCppReleaseApiJsonCallback() {
                override fun onResponse(
                    isSuccess: Boolean,
                    body: String?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    RsLog.logShoot("清理伽罗华数据结果 isSuccess=$isSuccess errorCode=${errorCode} errorMsg=${errorMsg}")
                    if (!isSuccess) {
                        val exception = RsException(errorCode, errorMsg ?: "清理伽罗华数据失败")
                        future.complete(exception)
                    } else {
                        future.complete(null)
                    }
                }
            })

        // Blocks the calling thread until onResponse completes the future.
        val throwable = future.join()

        callback.invoke(throwable)
    } catch (throwable: Throwable) {
        callback.invoke(throwable)
    }
}
