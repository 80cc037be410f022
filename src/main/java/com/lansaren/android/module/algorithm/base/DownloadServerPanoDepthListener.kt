/*
 * Tracks one download in a batch of pano depth downloads and sends the batch outcome through the
 * module callback once every download has finished. All listeners in a batch share the
 * completedCount counter and the successMap, so whichever callback raises the counter to
 * totalCount sends the single reply. That reply is a DownloadPanoDepthResult with the time elapsed
 * since startTime when no map entry is false, and otherwise a ModuleException -10027 that names
 * the false keys.
 */
package com.lansaren.android.module.algorithm.base

import com.lansaren.android.algorithm.DownloadPanoDepthResult
import com.lansaren.android.algorithm.DownloadServerPanoDepthRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleCallback
import com.lansaren.android.module.ModuleException
import com.lansaren.android.utils.download.Downloader
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

class DownloadServerPanoDepthListener(
    val progress: Ref.IntRef,
    val completedCount: AtomicInteger,
    val totalCount: Int,
    val callback: ModuleCallback?,
    val successMap: MutableMap<String, Boolean>,
    val targetEntity: Downloader.Entity,
    val request: DownloadServerPanoDepthRequest,
    val startTime: Long
) : Downloader.DownloadListener() {

    override fun onFailed(entity: Downloader.Entity?, e: Exception?) {
        RsLog.logDefault("下载${entity?.fileName}onFail entity=$entity e=${e?.cause} ${e?.message}")
        // Only the last finished download reports the failure
        if (completedCount.incrementAndGet() == totalCount) {
            // The message lists the keys still false in successMap, and the exception passed on is
            // the error from this last download.
            callback?.onReply(
                ModuleException(
                    -10027,
                    "download ${successMap.filter { !it.value }.keys} ",
                    e
                ), null
            )
        }
    }

    override fun onProgress(entity: Downloader.Entity?, progress: Int) {
        // The last reported percentage is kept in the caller-supplied IntRef, so repeated
        // callbacks with the same value are not logged.
        if (progress != this.progress.element) {
            this.progress.element = progress
            RsLog.logDefault("下载${entity?.fileName}onProgress progress=$progress $entity")
        }

    }

    override fun onStart(entity: Downloader.Entity?) {
        RsLog.logDefault("下载${entity?.fileName}onStart entity=$entity")
    }

    override fun onSuccess(entity: Downloader.Entity?) {
        RsLog.logDefault("下载${entity?.fileName}onSuccess entity=$entity")
        // The entry is keyed by targetEntity's name, not by the callback's entity, and it is
        // marked before counting so that the final check below sees this success.
        successMap[targetEntity.fileName] = true

        // With totalCount 3, the third download to finish, whether it succeeded or failed, moves
        // the counter to 3 and alone replies, while earlier downloads only record their outcome.
        if (completedCount.incrementAndGet() == totalCount) {
            if (!successMap.containsValue(false)) {
                callback?.onReply(
                    null,
                    DownloadPanoDepthResult(
                        projectId = request.projectId,
                        serverProjectId = request.serverProjectId,
                        scanId = request.scanId,
                        downloadDuration = System.currentTimeMillis() - startTime,
                        result = true,
                        exception = null
                    )
                )
            } else {
                callback?.onReply(
                    ModuleException(
                        -10027,
                        "download ${successMap.filter { !it.value }.keys} ",
                        null
                    ), null
                )
            }
        }
    }
}
