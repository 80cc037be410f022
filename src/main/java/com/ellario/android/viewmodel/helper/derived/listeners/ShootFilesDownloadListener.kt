/*
 * Reports a scan's raw-file download lifecycle; start and progress default to no-ops, while finish
 * and error must be implemented.
 */
package com.ellario.android.viewmodel.helper.derived.listeners

import com.lansaren.android.model.RsException
import com.ellario.android.viewmodel.helper.derived.params.ShootFileDownloadParam

/**
 * 三个原始数据下载状态监听
 */
internal interface ShootFilesDownloadListener {
    /**
     * 开始下载
     */
    fun onDownloadStart(projectId: String, scanId: String) {}
    fun onDownloadProgress(projectId: String, scanId: String, process: Int) {}
    /**
     * Receives the full parameter set, including all three URLs.
     */
    fun onDownloadFinish(param: ShootFileDownloadParam)
    fun onDownloadError(param: ShootFileDownloadParam, e: RsException)
}
