/*
 * Forwards file download events to one five-argument lambda whose first flag separates a
 * completion (true) from a progress report (false). Start events are ignored. Progress reports
 * carry the sizes, and a completion carries the success flag and an exception.
 */
package com.lansaren.android.device.poincare

import com.lansaren.android.model.PoincareException
import com.lansaren.android.model.RsException
import com.lansaren.rsdevicecontroller.RsFileDownloadCallback
import com.lansaren.rsdevicecontroller.RsFileDownloadContext

/**
 * declaration of API callback
 */
class RequestUpdatePackageCallback(private val onResult: ((Boolean, Boolean, Int, Int, RsException?) -> Unit)) :
    RsFileDownloadCallback() {
    override fun fileDownloadStart(context: RsFileDownloadContext?) {
    }

    override fun fileDownloadCompletion(
        context: RsFileDownloadContext?, success: Boolean, code: Int, message: String?
    ) {
        // Sizes are zero here, and the exception is built on every completion, so callers must
        // read the second flag to know the outcome.
        onResult.invoke(
            true,
            success,
            0,
            0,
            PoincareException(code, message ?: "requestUpdatePackage fail")
        )
    }

    /**
     * toInt keeps only the low 32 bits, so 3,000,000,000 bytes arrives as -1,294,967,296.
     */
    override fun fileDownloadProgress(context: RsFileDownloadContext?, downloadedSize: Long, totalSize: Long) {
        onResult.invoke(
            false, true, downloadedSize.toInt(), totalSize.toInt(), null
        )
    }
}
