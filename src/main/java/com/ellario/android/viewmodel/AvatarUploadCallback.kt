/*
 * Turns avatar upload events into two lambdas. Errors are logged and then reported through
 * onFailure, and the access URL of an uploaded file goes to onUploaded. Progress is ignored, and
 * the finish and success events are only logged.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog

class AvatarUploadCallback(
    private val onFailure: () -> Unit,
    private val onUploaded: (accessUrl: String) -> Unit
) :
    UploadCallback() {
    override fun onProgress(progress: Int) {
    }

    override fun onError(throwable: Throwable) {
        RsLog.logDefault("上传头像失败：e=${throwable.message}")
        onFailure()
    }

    override fun onFileUploaded(fileEntity: FileEntity, accessUrl: String) {
        onUploaded(accessUrl)
    }

    override fun onFinish() {
        RsLog.logDefault("上传头像开始")
    }

    override fun onSuccess() {
        RsLog.logDefault("上传头像成功")
    }
}
