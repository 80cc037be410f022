package com.ellario.android.viewmodel.helper.derived.listeners

import com.lansaren.android.model.RsException
import com.ellario.android.viewmodel.helper.derived.params.UploadFileParam

/**
 * 手机空间上传状态监听回调
 */
interface UploadListener {
    /**
     * Every callback defaults to doing nothing, so implementers handle only the states they need.
     * Succeeded and completed are separate: completed marks the end of the flow.
     */
    fun onUploadStart(param: UploadFileParam) {}

    fun onUploadCancelled(param: UploadFileParam) {}

    /**
     * 该文件全部上传完成
     */
    fun onUploadSucceeded(param: UploadFileParam) {}

    /**
     * 上传流程结束
     */
    fun onUploadCompleted(param: UploadFileParam) {}

    fun onPrepareError(param: UploadFileParam, e: RsException) {}

    fun onUploadError(param: UploadFileParam, e: RsException) {}

    fun onChunkUploaded(param: UploadFileParam) {}

    fun onUploadPaused(param: UploadFileParam) {}

    fun onUploadResumed(param: UploadFileParam) {}

    fun onSingleFileUploadStart(param: UploadFileParam) {}

    fun onSingleFileUploadProgress(param: UploadFileParam) {}

    fun onSingleFileUploadSucceeded(param: UploadFileParam) {}

    fun onSingleFileUploadFailed(param: UploadFileParam, e: RsException) {}

    fun onTotalProgress(param: UploadFileParam) {}

    fun onUploadFailed(param: UploadFileParam, e: RsException) {}
}
