package com.lansaren.android.project.download.listener

import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel
import com.lansaren.android.project.download.model.ProjectDownloadInfo

/**
 * 项目下载监听
 */
interface ProjectDownloadListener {
    /**
     * 开始下载
     */
    fun onDownloadStart(model: ProjectDownloadInfo) {}

    /**
     * 下载进度回调
     */
    fun onDownloadProgress(model: ProjectDownloadInfo, progress: Int) {}

    /**
     * 单个点位下载完成通知（全部文件下载完成）
     */
    fun onScanDownloaded(model: ProjectDownloadInfo, scanModel: ScanModel) {
    }

    /**
     * 下载完成
     */
    fun onDownloadComplete(model: ProjectDownloadInfo)

    /**
     * 下载错误
     */
    fun onDownloadError(model: ProjectDownloadInfo, e: RsException)

    /**
     * 点位下载错误
     */
    fun onScanDownloadError(model: ProjectDownloadInfo, scanModel: ScanModel, e: RsException) {

    }
}
