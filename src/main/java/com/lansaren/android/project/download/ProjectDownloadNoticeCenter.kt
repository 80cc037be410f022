/*
 * Fans out per-project download events to listeners registered under a server project id. Each
 * notice method logs the event by local project id and then hands its work to
 * ProjectDownloadManager.dispatch. Inside that work it calls the matching callback on every
 * listener stored for the project's serverProjectId. Registration and removal go through the same
 * dispatch call as delivery, so the listener map is read and changed only inside dispatched work,
 * in whatever order that dispatcher runs it.
 */
package com.lansaren.android.project.download

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.download.listener.ProjectDownloadListener
import com.lansaren.android.project.download.model.ProjectDownloadInfo

/**
 * 通知中心
 */
object ProjectDownloadNoticeCenter {

    /**
     * Keys are server project ids. A list left empty after removals stays in the map, and a
     * project with no entry simply gets no callbacks.
     */
    private val downloadListeners: MutableMap<String, MutableList<ProjectDownloadListener>> by lazy {
        mutableMapOf<String, MutableList<ProjectDownloadListener>>()
    }

    /**
     * The log line uses projectId, but delivery below uses serverProjectId, so the two ids must
     * both be set on the ProjectDownloadInfo for the log and the listeners to refer to the same
     * project.
     */
    fun noticeProjectDownloadFail(projectDownloadInfo: ProjectDownloadInfo, rsException: RsException) {
        RsLog.logDefault("noticeProjectDownloadFail ${projectDownloadInfo.projectModel.projectId} $rsException")
        dispatchNotice("noticeProjectDownloadFail") {
            // The same lookup-then-iterate shape repeats in every notice method; only the callback
            // invoked differs.
            downloadListeners[projectDownloadInfo.projectModel.serverProjectId]?.forEach {
                it.onDownloadError(projectDownloadInfo, rsException)
            }
        }
    }

    // 下载进度
    fun noticeProjectDownloadProgress(projectDownloadInfo: ProjectDownloadInfo, progress: Int) {
        RsLog.logDefault("noticeProjectDownloadProgress ${projectDownloadInfo.projectModel.projectId} $progress")
        dispatchNotice("noticeProjectDownloadProgress") {
            downloadListeners[projectDownloadInfo.projectModel.serverProjectId]?.forEach {
                it.onDownloadProgress(projectDownloadInfo, progress)
            }
        }
    }

    fun noticeProjectDownloadStart(projectDownloadInfo: ProjectDownloadInfo) {
        RsLog.logDefault("noticeProjectDownloadStart ${projectDownloadInfo.projectModel.projectId}")
        dispatchNotice("noticeProjectDownloadStart") {
            downloadListeners[projectDownloadInfo.projectModel.serverProjectId]?.forEach {
                it.onDownloadStart(projectDownloadInfo)
            }
        }
    }

    fun noticeProjectDownloadSuccess(projectDownloadInfo: ProjectDownloadInfo) {
        RsLog.logDefault("noticeProjectDownloadSuccess ${projectDownloadInfo.projectModel.projectId}")
        dispatchNotice("noticeProjectDownloadSuccess") {
            downloadListeners[projectDownloadInfo.projectModel.serverProjectId]?.forEach {
                it.onDownloadComplete(projectDownloadInfo)
            }
        }
    }

    fun noticeProjectScanFail(projectDownloadInfo: ProjectDownloadInfo, scanModel: ScanModel, rsException: RsException) {
        RsLog.logDefault("noticeProjectScanFail ${projectDownloadInfo.projectModel.projectId} ${scanModel.scanId} $rsException")
        dispatchNotice("noticeProjectScanFail") {
            downloadListeners[projectDownloadInfo.projectModel.serverProjectId]?.forEach {
                it.onScanDownloadError(projectDownloadInfo, scanModel, rsException)
            }
        }
    }

    fun noticeProjectScanSuccess(projectDownloadInfo: ProjectDownloadInfo, scanModel: ScanModel) {
        RsLog.logDefault("noticeProjectScanSuccess ${projectDownloadInfo.projectModel.projectId} ${scanModel.scanId}")
        dispatchNotice("noticeProjectScanSuccess") {
            downloadListeners[projectDownloadInfo.projectModel.serverProjectId]?.forEach {
                it.onScanDownloaded(projectDownloadInfo, scanModel)
            }
        }
    }

    /**
     * Single funnel for both notices and listener bookkeeping; the name is passed along to
     * ProjectDownloadManager.dispatch as a label for the work.
     */
    private fun dispatchNotice(name: String, function: () -> Unit) {
        ProjectDownloadManager.dispatch(name, function)
    }

    /**
     * Registration is dispatched rather than applied at once, so a notice dispatched before this
     * call does not reach the new listener.
     */
    fun registerListener(serverProjectId: String, downloadListener: ProjectDownloadListener) {
        dispatchNotice("registerListener") {
            // Nothing checks for duplicates, so a listener registered twice for the same id is
            // called twice per event.
            val downloadListenerList = downloadListeners[serverProjectId] ?: mutableListOf()
            downloadListenerList.add(downloadListener)
            downloadListeners[serverProjectId] = downloadListenerList
        }
    }

    fun unregisterListener(serverProjectId: String, downloadListener: ProjectDownloadListener) {
        dispatchNotice("unregisterListener") {
            // List removal drops only the first matching entry, and an id that was never
            // registered is a no-op.
            downloadListeners[serverProjectId]?.remove(downloadListener)
        }
    }

}
