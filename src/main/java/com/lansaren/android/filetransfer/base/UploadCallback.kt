/*
 * Receives upload lifecycle events; subclasses must handle overall progress, success and error,
 * while the start, finish and per-file start, progress, uploaded-with-URL and error hooks do
 * nothing by default.
 */
package com.lansaren.android.filetransfer.base

/**
 * @Description: 上传结果回调
 */
abstract class UploadCallback {

    open fun onStart() {}

    /**
     * 上传进度
     */
    abstract fun onProgress(progress: Int)

    /**
     * 上传成功
     */
    abstract fun onSuccess()

    /**
     * 上传失败
     */
    abstract fun onError(throwable: Throwable)

    open fun onFinish() {}

    open fun onFileStart(fileEntity: FileEntity) {}

    open fun onFileUploaded(fileEntity: FileEntity, accessUrl: String) {}

    open fun onFileError(fileEntity: FileEntity, throwable: Throwable) {}

    open fun onFileProgress(fileEntity: FileEntity, progress: Int) {}

}
