/*
 * Upload callback for one log file that logs the outcome and deletes the file on both error and
 * success. The file is removed whichever way the upload ends.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.FileUtils

import java.io.File

class ProjectUploadVModelGaloisLogUploadCallback(
    private val logFile: File,
) : UploadCallback() {
    override fun onError(throwable: Throwable) {
        RsLog.logDefault("上传伽罗华日志失败：e=${throwable.message}")
        FileUtils.deleteFileByFile(logFile)
    }

    /**
     * Progress is ignored.
     */
    override fun onProgress(progress: Int) {

    }

    override fun onFinish() {
        RsLog.logDefault("上传伽罗华日志开始")
    }

    override fun onSuccess() {
        RsLog.logDefault("上传伽罗华日志成功")
        FileUtils.deleteFileByFile(logFile)
    }
}
