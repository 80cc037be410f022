/*
 * Upload callback that logs the result of an upload and deletes the local file once the upload
 * either fails or succeeds.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.FileUtils
import java.io.File

class InstallInspectionUploadCallback(private val file: File) : UploadCallback() {
    /**
     * Progress is ignored.
     */
    override fun onProgress(progress: Int) {
    }

    override fun onError(throwable: Throwable) {
        RsLog.logDefault("上传云台安装检测算法文件失败：e=" + throwable.message)
        // The file is removed even on failure, so any retry needs it recreated.
        FileUtils.deleteFileByFile(file)
    }

    override fun onSuccess() {
        RsLog.logDefault("上传云台安装检测算法文件成功")
        FileUtils.deleteFileByFile(file)
    }

    override fun onFinish() {
        RsLog.logDefault("上传云台安装检测算法文件开始")
    }
}
