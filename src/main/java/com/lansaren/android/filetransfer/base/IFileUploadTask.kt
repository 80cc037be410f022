/*
 * Contract for an upload task that exposes a single cancel operation.
 */
package com.lansaren.android.filetransfer.base

interface IFileUploadTask {
    /**
     * 中断任务
     */
    fun cancel()
}
