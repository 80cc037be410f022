package com.lansaren.android.model

/**
 * Sealed, so a when over Start, Progress and Finish is exhaustive; each carries its download's
 * param.
 */
sealed class PoincareDownloadMessage :PoincareOtherMessage() {
    /**
     * 开始下载
     */
    data class Start(val downloadParam: PoincareDownloadParam) : PoincareDownloadMessage()

    /**
     * 下载进度
     * @param finish 已完成
     * @param total 总文件大小
     */
    data class Progress(val downloadParam: PoincareDownloadParam, val finish: Long, val total: Long) : PoincareDownloadMessage()

    /**
     * 结束下载
     * @param isSuccess 下载成功
     */
    data class Finish(val downloadParam: PoincareDownloadParam, val isSuccess: Boolean, val errorCode: Int, val errorMsg: String?) : PoincareDownloadMessage()
}
