/*
 * Holds one server project's download status, progress and optional error. scanModel is not a
 * constructor argument and stays null until assigned.
 */
package com.lansaren.android.project.download.model

import com.lansaren.android.model.DownloadStatus
import com.lansaren.android.model.RsException
import com.lansaren.android.model.ScanModel

/**
 * 点位下载成功后对应的 ScanModel 如果是失败 则携带异常信息
 */
data class ProjectDownloadResult(val serverProjectId: String, var downloadStatus: DownloadStatus, var progress: Int, var exception: RsException? = null) {
    var scanModel: ScanModel? = null
}
