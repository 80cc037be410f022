/*
 * Listener that turns the events of one native project upload into ProjectUploadResult states and
 * local bookkeeping. Failure, pause, resume and overall success go through the project's
 * mix-upload record under the native tag. A result is pushed to ProjectUploadVModel only when that
 * record returns one, and pause never pushes. Chunk progress, and cancellation outside a mixed
 * upload, go to the view model directly. Each finished file updates the uploaded-scan, closeup,
 * mask and device-product records under uploadKey and removes its temporary paths. Failure and
 * overall success unregister the project's shoot-file zip and upload listeners from
 * DerivedNoticeCenter.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.model.ReportDeviceUploadProgressModel
import com.lansaren.android.model.ReportDeviceUploadProgressModelExtension
import com.lansaren.android.model.RsException
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.UploadHelper
import com.ellario.android.viewmodel.helper.derived.DerivedNoticeCenter
import com.ellario.android.viewmodel.helper.derived.listeners.UploadListener
import com.ellario.android.viewmodel.helper.derived.params.UploadFileParam

import java.io.File

class ProjectUploadVModelUploadListener(
    var uploadKey: String,
    private val keepLocal: Boolean,
    private val project: ProjectModel,
    private val fileList: List<String>,
) : UploadListener {

    override fun onPrepareStart(uploadFileParam: UploadFileParam) {

    }

    /**
     * Handles a failure before the upload starts. The file's temporary paths are removed, then a
     * FAIL result carrying rsException is recorded in the mix upload.
     */
    override fun onPrepareError(uploadFileParam: UploadFileParam, rsException: RsException) {
        RsLog.logUpload("上传任务失败 ${uploadFileParam.fileEntity?.path}")

        // 准备异常的文件删除不需要判断项目
        uploadFileParam.fileEntity?.deleteWhenUploadFinish?.forEach {
            FileUtils.deletePath(it)
        }

        val uploadResult = ProjectUploadResult(
            ProjectUploadResult.State.FAIL,
            uploadKey,
            keepLocal = keepLocal,
            fileList = fileList,
            exception = rsException
        )
        // When recordResult returns null, project data is left as it is.
        val onMakeResult = ProjectMixUploadHelper.getMixUpload(project.serverProjectId)
            .recordResult(ProjectMixUploadHelper.nativeUploadTag, uploadResult)
        if (onMakeResult != null) {
            ProjectUploadVModel.updateProjectData(onMakeResult)
        }
        // Both listener groups for the project are dropped once the upload has failed.
        DerivedNoticeCenter.unRegisterAllShootFileZipListener(project.projectId)
        DerivedNoticeCenter.unRegisterAllShootFileUploadListener(project.projectId)
    }


    /**
     * Runs once per file. The record is read fresh from ProjectDataManager each time, so entries
     * saved for earlier files are kept.
     */
    override fun onSingleFileUploadSucceeded(uploadFileParam: UploadFileParam) {
        val uploadedInfo = ProjectDataManager.getUploadedScans(uploadKey) ?: UploadedInfo()
        // A param without a fileEntity is ignored, even though the record was already read above.
        val fileEntity = uploadFileParam.fileEntity ?: return
        // Phone projects skip the scan record. For other projects, the file id is added to
        // scansInfoNew only when it matches a scanId in the project, but the record is saved in
        // either case.
        if (project.deviceType != DeviceType.PHONE) {
            val scanModel = project.scanModels.firstOrNull { it.scanId == fileEntity.id }
            if (scanModel != null) {
                uploadedInfo.scansInfoNew.add(fileEntity.id)
            }
            ProjectDataManager.setUploadedInfo(uploadKey, uploadedInfo)
        }

        // 上报伪莱产品文件上传情况
        if (uploadFileParam.fileEntity.isPoincareDeviceProduct()) {
            ProjectDataManager.setPoincareDeviceFileIsUploaded(
                project.projectId,
                fileEntity.scanId,
                File(fileEntity.path).name
            )
            // Counts the entries in the scan's product directory as total_key_count. A missing
            // directory gives null.
            val productFileLen = ProjectFileManager.getProductFilesDir(project.projectId, fileEntity.scanId)?.listFiles()?.size
            // Each product file is reported once, with its file name as key and value finished.
            val model = ReportDeviceUploadProgressModel(
                scanId = fileEntity.scanId,
                status = "uploading",
                deviceId = "poincare",
                key = File(fileEntity.path).name,
                value = "finished", // 只上报终态
                extension = ReportDeviceUploadProgressModelExtension(
                    total_key_count = productFileLen,
                )
            )
            RsLog.logDefault("reportPoincareDeviceUploadProgress result=${CaptureGlobal.reportUploadProgress(model)}")
        }
        // 记录贴图上传情况
        project.bindCloseupPoints.forEach {
            it.closeupPoints.firstOrNull { r -> r.name == fileEntity.id }
                ?.also {
                    ProjectDataManager.saveLocalUploadedResourceId(uploadKey, it.name)
                }
        }

        // 记录点位的 MosaicCubeMask 上传情况
        uploadFileParam.fileEntity.mosaicCubeMaskEntity?.also {
            ProjectDataManager.saveLocalUploadedMosaicCubeMask(
                uploadKey,
                uploadFileParam.fileEntity.scanId,
                it
            )
        }

        // deleteWhenUploadFinish paths are removed when each file's upload succeeds.
        // deleteWhenUploadSuccess paths are removed only when a local project exists.
        val autoDeleteCaptureData = CaptureGlobal.hasLocalProject()
        RsLog.logUpload("单个点位文件上传成功 ${uploadFileParam.fileEntity}, autoDeleteCaptureData=$autoDeleteCaptureData")
        uploadFileParam.fileEntity.deleteWhenUploadFinish.forEach {
            FileUtils.deletePath(it)
        }

        // Each path is deleted first and then marked uploaded. The Galois zip callback marks
        // before deleting.
        if (autoDeleteCaptureData) {
            uploadFileParam.fileEntity.deleteWhenUploadSuccess.forEach {
                FileUtils.deletePath(it)
                UploadHelper.markFileUploaded(it)
            }
        }
    }

    /**
     * Same handling as onPrepareError. A single file failure fails the whole native upload with a
     * FAIL result carrying rsException.
     */
    override fun onUploadError(uploadFileParam: UploadFileParam, rsException: RsException) {
        RsLog.logUpload("单个文件上传失败 ${uploadFileParam.fileEntity?.path}${rsException.msg}")
        uploadFileParam.fileEntity?.deleteWhenUploadFinish?.forEach {
            FileUtils.deletePath(it)
        }

        val uploadResult = ProjectUploadResult(
            ProjectUploadResult.State.FAIL,
            uploadKey,
            keepLocal = keepLocal,
            fileList = fileList,
            exception = rsException
        )
        val onMakeResult = ProjectMixUploadHelper.getMixUpload(project.serverProjectId)
            .recordResult(ProjectMixUploadHelper.nativeUploadTag, uploadResult)
        if (onMakeResult != null) {
            ProjectUploadVModel.updateProjectData(onMakeResult)
        }
        DerivedNoticeCenter.unRegisterAllShootFileZipListener(project.projectId)
        DerivedNoticeCenter.unRegisterAllShootFileUploadListener(project.projectId)
    }

    /**
     * A pause is recorded as STARTED through recordStart. Its return value is unused, so project
     * data is not refreshed here.
     */
    override fun onUploadPaused(uploadFileParam: UploadFileParam) {
        val uploadResult = ProjectUploadResult(
            ProjectUploadResult.State.STARTED,
            uploadKey,
            keepLocal = keepLocal
        )
        ProjectMixUploadHelper.getMixUpload(project.serverProjectId)
            .recordStart(ProjectMixUploadHelper.nativeUploadTag, uploadResult)
    }

    /**
     * A resume re-adds the native upload as STARTED through onUploadAdded, and a non-null return
     * is published.
     */
    override fun onUploadResumed(uploadFileParam: UploadFileParam) {
        val uploadResult = ProjectUploadResult(
            ProjectUploadResult.State.STARTED,
            uploadKey,
            fileList = fileList
        )
        val onMakeResult = ProjectMixUploadHelper.getMixUpload(project.serverProjectId)
            .onUploadAdded(ProjectMixUploadHelper.nativeUploadTag, uploadResult)
        if (onMakeResult != null) {
            ProjectUploadVModel.updateProjectData(onMakeResult)
        }
    }

    override fun onUploadCancelled(uploadFileParam: UploadFileParam) {
        val uploadResult = ProjectUploadResult(
            ProjectUploadResult.State.CANCEL,
            uploadKey,
            keepLocal = keepLocal
        )
        // Inside project.run, serverProjectId refers to the project's own field.
        project.run {
            val pvm = ProjectUploadVModel
            // In a mixed upload, the result is recorded with the current file's size. A missing path
            // becomes File(""), whose length() is 0.
            if (pvm.isMixUpload(serverProjectId)) {
                val onMakeResult = ProjectMixUploadHelper.getMixUpload(project.serverProjectId)
                    .recordProgress(
                        ProjectMixUploadHelper.nativeUploadTag,
                        uploadResult,
                        (uploadFileParam.fileEntity?.path ?: "").let { File(it) }.length()
                    )
                if (onMakeResult != null) {
                    pvm.updateProjectData(onMakeResult)
                }
            } else {
                // Outside a mixed upload, the result goes straight to project data.
                pvm.updateProjectData(uploadResult)
            }
        }
    }

    /**
     * Overall success is added through addResult rather than recordResult. The project id
     * extracted from uploadKey then gets its download matrix flag set to true.
     */
    override fun onUploadSucceeded(uploadFileParam: UploadFileParam) {
        val uploadResult = ProjectUploadResult(
            ProjectUploadResult.State.SUCCESS,
            uploadKey,
            keepLocal = keepLocal,
            fileList = fileList
        )

        val onMakeResult = ProjectMixUploadHelper.getMixUpload(project.serverProjectId)
            .addResult(ProjectMixUploadHelper.nativeUploadTag, uploadResult)
        if (onMakeResult != null) {
            ProjectUploadVModel.updateProjectData(onMakeResult)
        }

        // 设置派生文件进行下载
        ProjectDataManager.updateDownloadMatrixFlag(UploadHelper.extractProjectId(uploadKey), true)
        DerivedNoticeCenter.unRegisterAllShootFileZipListener(project.projectId)
        DerivedNoticeCenter.unRegisterAllShootFileUploadListener(project.projectId)
    }

    /**
     * If process is null, the method returns before building a result, so that chunk publishes no
     * progress.
     */
    override fun onChunkUploaded(uploadFileParam: UploadFileParam) {
        val uploadResult = ProjectUploadResult(
            ProjectUploadResult.State.PROGRESS,
            uploadKey,
            uploadFileParam.process ?: return,
            keepLocal = keepLocal
        )

        // Each chunk pushes a PROGRESS state straight into project data, without going through the
        // mix-upload record.
        ProjectUploadVModel.updateProjectData(uploadResult)
    }


}
