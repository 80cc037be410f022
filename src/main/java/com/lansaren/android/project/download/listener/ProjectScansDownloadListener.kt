/*
 * Callbacks keyed by a project id string instead of a ProjectDownloadInfo, reporting each finished
 * scan point, project-level and per-scan errors, and overall success.
 */
package com.lansaren.android.project.download.listener

import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel

interface ProjectScansDownloadListener {
    /**
     * 单个点位下载完成
     */
    fun onScanDownloaded(projectId: String, scanModel: ScanModel)

    /**
     * 错误（项目信息）
     */
    fun onDownloadError(projectId: String, e: RsException)

    /**
     * 错误（点位）
     */
    fun onScanDownloadError(projectId: String, scanModel: ScanModel, e: RsException)

    /**
     * 成功
     */
    fun onSuccess(projectId: String)
}
