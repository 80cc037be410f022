/*
 * Reports one download step: its state, progress, scan, how the download was started and any
 * error. The defaults describe a first download that has no error.
 */
package com.lansaren.android.device

import com.lansaren.android.model.RsException

/**
 * 下载结果
 */
data class DownloadResult(
    val state: State,
    val progress: Int = 0,
    val scanId: String = "",
    val downloadActionType: DownloadActionType = DownloadActionType.FirstDownload,
    val firstDownloadTimestamp: Long = 0L,
    val exception: RsException? = null,
    // 数采 Tar 文件下载完成后是否已经校验了 Hash 值
    val isTarHashChecked: Boolean = false,
) {
    val isManualRedownload: Boolean
        get() {
            // The ordinals are 0, 1 and 2, so only ManualRedownload (2) passes. Reordering the
            // enum, or adding constants after it, changes this test.
            return this.downloadActionType.ordinal >= DownloadActionType.ManualRedownload.ordinal
        }

    enum class State {
        Started,
        Progress,
        Failed,
        Success,
    }

    enum class DownloadActionType {
        /// 刚刚开始下载的
        FirstDownload,

        /// 开始下载立即失败之后自动触发的重试
        FirstDownloadAutoRetry,

        /// 手动触发的重新下载
        ManualRedownload,
    }
}
