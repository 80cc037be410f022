/*
 * Download listener for the panorama preview image that only logs each Downloader event (start,
 * success, failure and progress) and takes no other action, so a failed download is not reported
 * to any caller.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.download.Downloader

internal class PanoPreviewDownloadListener : Downloader.DownloadListener() {
    override fun onStart(entity: Downloader.Entity?) {
        RsLog.logDefault("下载panoImagePreview.jpg onStart entity=$entity")
    }

    override fun onSuccess(entity: Downloader.Entity?) {
        RsLog.logDefault("下载panoImagePreview.jpg onSuccess entity=$entity")
    }

    override fun onFailed(entity: Downloader.Entity?, e: Exception?) {
        RsLog.logDefault("下载panoImagePreview.jpg onFail entity=$entity e=${e?.cause} ${e?.message}")
    }

    override fun onProgress(entity: Downloader.Entity?, i: Int) {
        RsLog.logDefault("下载panoImagePreview.jpg onProgress progress=$i $entity")
    }
}
