/*
 * Callback for one Galois zip uploaded during capture, tied to a point id and a project. On error
 * or success it posts an UploadGaloisZipResult to the view model's shared LiveData, with status 0
 * or 1, elapsed milliseconds since startTime and size in KiB. It also reports the outcome to the
 * caller through onFinished. On success it adds the zip's derived path to the project's
 * uploaded-scans record. It marks the zip, and the matching encrypted capture file when a local
 * project exists, as uploaded and deletes them. Only after that does it save the record and report
 * true.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.UploadGaloisZipResult
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.UploadHelper

import java.io.File

class ProjectUploadVModelGaloisZipUploadCallback(
    private val pointId: String?,
    private val onFinished: ((Boolean) -> Unit)?,
    private val zipName: String,
    private val startTime: Long,
    private val zipFile: File,
    private val projectId: String
) : UploadCallback() {

    override fun onStart() {
        RsLog.logDefault("伽罗华边拍边上传${pointId}取消")
        super.onStart()
    }

    /**
     * The failure is reported through onFinished before the result is posted and before the zip is
     * deleted.
     */
    override fun onError(throwable: Throwable) {
        RsLog.logDefault("伽罗华边拍边上传${pointId}失败：e=${throwable.message}")
        onFinished?.invoke(false)
        ProjectUploadVModel._uploadGaloisZipResult.run {
            // postValue lets this run off the main thread. zipFile.length() is evaluated here,
            // before the deletion below. For example, 2,560,000 bytes becomes 2500 after integer
            // division by 1024.
            postValue(
                UploadGaloisZipResult(
                    zipName,
                    0,
                    System.currentTimeMillis() - startTime,
                    zipFile.length() / 1024.toLong(),
                    throwable.message
                )
            )
        }
        if (zipFile.exists()) {
            FileUtils.deleteFileByFile(zipFile)
        }
    }

    /**
     * Logging is limited to debug builds, since this runs once per progress step.
     */
    override fun onProgress(progress: Int) {
        if (RsBase.isDebug()) {
            RsLog.logDefault("伽罗华边拍边上传${pointId}进度$progress")
        }
    }

    override fun onFinish() {
        RsLog.logDefault("伽罗华边拍边上传开始上传点位$pointId")
    }

    override fun onSuccess() {
        // The value is read once, so the log line and the deletion decision below use the same
        // value.
        val autoDeleteCaptureData = CaptureGlobal.hasLocalProject()
        RsLog.logDefault("伽罗华边拍边上传${pointId}成功, autoDeleteCaptureData=$autoDeleteCaptureData")

        ProjectUploadVModel._uploadGaloisZipResult.postValue(
            UploadGaloisZipResult(
                zipName,
                1,
                System.currentTimeMillis() - startTime,
                zipFile.length() / 1024.toLong(),
                ""
            )
        )
        // The uploaded-scans record is keyed by the key built from projectId. A missing record
        // starts from an empty UploadedInfo.
        val key = UploadHelper.buildProjectKey(projectId)

        val uploadedInfo = ProjectDataManager.getUploadedScans(key) ?: UploadedInfo()
        // Adds "/derived/<zipName>.zip" to scansInfo. For example, zipName p01 adds
        // "/derived/p01.zip". The record is written back only at the end, after the deletions.
        uploadedInfo.scansInfo = uploadedInfo.scansInfo + "/derived/${zipName}.zip"
        // 要删除的文件
        val deleteFiles = mutableListOf<File>()

        RsLog.logDefault("伽罗华边拍边上传上传后${zipFile.name}是否存在${zipFile.exists()}准备删除")
        deleteFiles.add(zipFile)
        RsLog.logDefault("伽罗华边拍边上传 删除前标记已上传${zipFile.absolutePath}")
        // Each file is marked uploaded before it is queued for deletion.
        UploadHelper.markFileUploaded(zipFile.absolutePath)
        // The capture file is looked up under the mapped project id, not the raw projectId. If the
        // lookup returns null, nothing is added.
        if (autoDeleteCaptureData) {
            // 成功上传才删除本地拍摄记录
            val deleteFile =
                ProjectFileManager.getCryptedDataFile(
                    ProjectDataManager.getMappedProjectId(projectId),
                    zipName,
                    DeviceType.GALOIS
                )
            deleteFile?.absolutePath?.also {
                deleteFiles.add(File(it))
                RsLog.logDefault("伽罗华边拍边上传上传后${File(it).name}是否存在${File(it).exists()}准备删除")
                // 删除前标记已上传
                RsLog.logDefault("伽罗华边拍边上传 删除前标记已上传${it}")
                UploadHelper.markFileUploaded(it)
            }
        }

        deleteFiles.forEach {
            FileUtils.deleteFileByFile(it)
            RsLog.logDefault("伽罗华边拍边上传上传后删除后${it.name}是否存在${it.exists()}")
        }
        // The record is saved after the deletions and before onFinished reports true.
        ProjectDataManager.setUploadedInfo(key, uploadedInfo)
        onFinished?.invoke(true)
    }

}
