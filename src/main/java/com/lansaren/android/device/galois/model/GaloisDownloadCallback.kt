/*
 * Tracks per-file download state for one scan and reduces Downloader events to onError, onComplete
 * and onTotalProgress. Handlers look files up by name in the shared statuses map and drop events
 * whose entity extra differs from scanId, so setFileNames and scanId must be set before downloads
 * report.
 */
package com.lansaren.android.device.galois.model

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.download.Downloader

public abstract class GaloisDownloadCallback : Downloader.DownloadListener() {
    /**
     * Setting a new scan id zeroes progress, error and done for every registered file but keeps
     * the file set and their optional flags.
     */
    public var scanId: String = ""
        set(value) {
            field = value
            statuses.values.forEach { status ->
                status.reset()
            }
        }

    private val statuses: MutableMap<String, Status> = mutableMapOf()

    protected abstract fun onError(e: RsException)

    protected abstract fun onComplete()

    protected abstract fun onTotalProgress(progress: Int)

    /**
     * Replaces the whole file set; events for names not registered here are ignored by every
     * handler.
     */
    public fun setFileNames(vararg fileNames: String) {
        statuses.clear()
        fileNames.forEach { fileName ->
            statuses[fileName] = Status()
        }
    }

    override fun onSuccess(entity: Downloader.Entity?) {
        val fileName = entity?.fileName ?: return
        statuses[fileName]?.apply {
            if (entity.extra != scanId) {
                RsLog.logDefault("GaloisDownloadCallback onSuccess scanId not match progressScanId = ${entity.extra} currentScanId = $scanId $fileName")
                return
            }
            error = null
            done = true

            // An optional file finishing never triggers onComplete by itself.
            if (entity.isOptional) {
                return
            }
            // True when each entry is done or optional, e.g. files a done, b optional and c
            // pending give false.
            val isCompleted = statuses.values.none { !(it.done || it.optional) }
            if (isCompleted) {
                onComplete()
            }
        }
    }

    override fun onFailed(entity: Downloader.Entity?, e: Exception?) {
        val fileName = entity?.fileName ?: return
        statuses[fileName]?.apply {
            RsLog.logDefault("GaloisDownloadCallback onFail $fileName e = ${e?.message}")
            if (entity.extra != scanId) {
                RsLog.logDefault("GaloisDownloadCallback onFail scanId not match progressScanId = ${entity.extra} currentScanId = $scanId $fileName")
                return
            }
            if (entity.isOptional) {
                RsLog.logDefault("GaloisDownloadCallback onFail download isOptional, entity=$entity")
                // A failed optional file is counted as a success, so it cannot hold back
                // completion.
                onSuccess(entity)
                return
            }

            error = e
            done = false
            onError(RsException(-10000, e?.message.orEmpty(), e))
        }
    }

    override fun onProgress(entity: Downloader.Entity?, progress: Int) {
        val fileName = entity?.fileName ?: return
        statuses[fileName]?.apply {
            if (entity.extra != scanId) {
                RsLog.logDefault("GaloisDownloadCallback onProgress $progress scanId not match progressScanId = ${entity.extra} currentScanId = $scanId $fileName")
                return
            }
            this.progress = progress
            // Integer average over all registered files, e.g. progress 100, 50 and 0 gives 150 / 3
            // = 50; the map is non-empty here because a lookup just succeeded.
            val totalProgress = statuses.values.fold(0) { acc, status ->
                acc + status.progress
            } / statuses.keys.size
            onTotalProgress(totalProgress)
        }
    }

    override fun onStart(entity: Downloader.Entity?) {
        val fileName = entity?.fileName ?: return
        // The optional flags read by the completion check in onSuccess come only from this
        // handler.
        statuses[fileName]?.apply {
            optional = entity.isOptional
        }
    }

    private class Status {
        var progress: Int = 0
        var error: Exception? = null
        var done: Boolean = false
        var optional: Boolean = false

        fun reset() {
            progress = 0
            error = null
            done = false
        }
    }

}
