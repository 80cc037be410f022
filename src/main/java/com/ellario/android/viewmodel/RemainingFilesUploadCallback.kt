/*
 * Reports through one Boolean callback whether the remaining files of a point were uploaded, and
 * logs the start, the failure and the success with the point id.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog

class RemainingFilesUploadCallback(private val pointId: String, private val callback: (Boolean) -> Unit) :
    UploadCallback() {
    override fun onProgress(progress: Int) {
    }

    override fun onError(throwable: Throwable) {
        RsLog.logDefault("服务端全景深度上传点位${pointId}的其余文件失败：e=$throwable")
        // Only errors give false and only onSuccess gives true; progress is ignored.
        callback(false)
    }

    override fun onFinish() {
        RsLog.logDefault("服务端全景深度开始上传点位$pointId" + "的其余文件")
    }

    override fun onSuccess() {
        RsLog.logDefault("服务端全景深度上传点位${pointId}的其余文件成功")
        callback(true)
    }
}
