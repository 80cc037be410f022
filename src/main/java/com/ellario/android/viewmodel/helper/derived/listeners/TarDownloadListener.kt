/*
 * Reports a single tar download's lifecycle; start and progress default to no-ops, while ready and
 * error must be implemented.
 */
package com.ellario.android.viewmodel.helper.derived.listeners

import com.lansaren.android.model.RsException
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam

/**
 * 单一tar文件下载状态监听
 */
internal interface TarDownloadListener {
    /**
     * 开始下载
     */
    fun onDownloadStart(projectId: String, scanId: String) {}

    fun onDownloadProgress(projectId: String, scanId: String, process: Int, total: Long) {}

    fun onDownloadReady(param: TarDownloadParam)

    /**
     * Errors arrive as an RsException together with the download parameters.
     */
    fun onDownloadError(param: TarDownloadParam, e: RsException)
}
