/*
 * Reports the result of one photo upload for a point through an optional Boolean callback, and
 * logs each stage with the point id and photo name.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.FileUploadTask
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import kotlin.jvm.internal.Ref

class PhotoUploadCallback(private val pointId: String, private val photoName: String?,  private val taskRef : Ref.ObjectRef<FileUploadTask> , private val callback: ((Boolean) -> Unit)?) :
    UploadCallback() {
    override fun onProgress(progress: Int) {
    }

    override fun onError(throwable: Throwable) {
        RsLog.logDefault("服务端全景深度上传点位${pointId}图片失败${photoName}：e=${throwable.message}")
        // Removes the failed task from the shared photoUploadTasks collection through the Ref
        // holder, so taskRef.element must be set before an error can arrive. onSuccess does not
        // remove it.
        ProjectUploadVModel.photoUploadTasks.remove(taskRef.element)
        callback?.invoke(false)
    }

    override fun onFinish() {
        RsLog.logDefault("服务端全景深度开始上传点位$pointId" + "图片$photoName")
    }

    override fun onSuccess() {
        RsLog.logDefault("服务端全景深度上传点位${pointId}图片${photoName}成功$callback")
        callback?.invoke(true)
    }
}
