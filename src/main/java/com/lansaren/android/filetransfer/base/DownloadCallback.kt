/*
 * Base listener for download events with empty default bodies, so subclasses override only the
 * events they need. Every hook is annotated for the main thread, and onStart is not open, so it
 * cannot be overridden.
 */
package com.lansaren.android.filetransfer.base

import androidx.annotation.MainThread

abstract class DownloadCallback {
    @MainThread
    fun onStart(fileEntity: FileEntity) {
    }

    @MainThread
    open fun onDownloadStart() {
    }

    @MainThread
    open fun onProgress(fileEntity: FileEntity, progress: Int) { // 进度回调
    }

    @MainThread
    open fun onPause() { // 暂停
    }

    @MainThread
    open fun onFailure(throwable: Throwable) { // 失败
    }

    @MainThread
    open fun onError(fileEntity: FileEntity, throwable: Throwable) { // 失败
    }

    @MainThread
    open fun onCancel() { // 取消
    }

    @MainThread
    open fun onComplete(fileEntity: FileEntity) { // 完成
    }
}
