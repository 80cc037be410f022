/*
 * Turns file download progress and completion events into calls to one five-argument lambda.
 * Progress events pass finished = false and isSuccess = true with the current and total counts.
 * The completion event passes finished = true and zeroed counts, and adds a PoincareException only
 * when the download failed.
 */
package com.lansaren.android.device.poincare

import com.lansaren.android.model.PoincareException
import com.lansaren.android.model.RsException
import com.lansaren.rsdevicecontroller.RsFileDownloadCallback
import com.lansaren.rsdevicecontroller.RsFileDownloadContext

class PoincareDeviceJbusImpCheckAndDownloadAllProductFilesCallback(
    val callback: (
        finished: Boolean,
        isSuccess: Boolean,
        progress: Int,
        totalProgress: Int,
        rsException: RsException?
    ) -> Unit
) : RsFileDownloadCallback() {
    override fun fileDownloadProgress(
        context: RsFileDownloadContext?,
        currentProgress: Long,
        totalProgress: Long
    ) {
        // toInt() narrows the Long counts, so values above Int.MAX_VALUE wrap; for example,
        // 3000000000 becomes -1294967296.
        callback.invoke(
            false,
            true,
            currentProgress.toInt(),
            totalProgress.toInt(),
            null
        )
    }

    override fun fileDownloadCompletion(
        context: RsFileDownloadContext?,
        isSuccess: Boolean,
        errorCode: Int,
        errorMsg: String?
    ) {
        if (isSuccess) {
            callback.invoke(true, true, 0, 0, null)
        } else {
            // A null errorMsg falls back to "download product files fail", while errorCode is
            // passed through unchanged.
            callback.invoke(
                true,
                false,
                0, 0,
                PoincareException(errorCode, errorMsg ?: "download product files fail")
            )
        }
    }
}
