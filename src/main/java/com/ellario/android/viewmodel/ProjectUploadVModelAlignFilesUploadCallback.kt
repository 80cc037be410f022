/*
 * Upload callback that logs the outcome of an upload and, on either error or success, deletes all
 * three files passed in. Progress is ignored and onFinish only logs.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.FileUtils

import java.io.File

class ProjectUploadVModelAlignFilesUploadCallback(
    private val alignedFile: File,
    private val alignSourceFile: File,
    private val alignResultFile: File,
) : UploadCallback() {
    /**
     * The three files are deleted on failure as well as on success, so a failed upload leaves none
     * of them behind to retry from.
     */
    override fun onError(throwable: Throwable) {
        RsLog.logDefault("上传算法文件失败：e=${throwable.message}")
        FileUtils.deleteFileByFile(alignedFile)
        FileUtils.deleteFileByFile(alignSourceFile)
        FileUtils.deleteFileByFile(alignResultFile)
    }

    override fun onProgress(progress: Int) {

    }

    override fun onFinish() {
        RsLog.logDefault("上传算法文件开始")
    }

    override fun onSuccess() {
        RsLog.logDefault("上传算法文件成功")
        FileUtils.deleteFileByFile(alignedFile)
        FileUtils.deleteFileByFile(alignSourceFile)
        FileUtils.deleteFileByFile(alignResultFile)
    }
}
