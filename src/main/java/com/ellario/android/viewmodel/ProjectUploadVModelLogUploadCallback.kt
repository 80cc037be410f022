/*
 * Upload callback for a log upload that only writes log lines on error, finish and success. It
 * keeps no state and deletes nothing.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog

class ProjectUploadVModelLogUploadCallback() : UploadCallback() {
    override fun onError(throwable: Throwable) {
        RsLog.logDefault("上传日志失败：e=${throwable.message}")
    }

    override fun onProgress(progress: Int) {

    }

    override fun onFinish() {
        RsLog.logDefault("上传日志开始")
    }

    override fun onSuccess() {
        RsLog.logDefault("上传日志成功")
    }
}
