/*
 * Names the timeout, failure and retry outcomes of the upload, polling and download steps.
 */
package com.lansaren.android.device

/**
 * Silences unused-declaration warnings for these constants.
 */
@Suppress("unused")
enum class UploadOrProcessState {

    /**
     * 文件上传超时
     */
    UPLOAD_TIMEOUT,

    /**
     * 轮询超时
     */
    POLLING_TIMEOUT,

    /**
     * 下载超时
     */
    DOWNLOAD_TINEOUT,

    /**
     * 提交轮询下载失败
     */
    SUBMIT_POLLING_DOWNLOAD_FAILED,

    /**
     * 重试
     */
    TRY_AGAIN,
    ;
}
