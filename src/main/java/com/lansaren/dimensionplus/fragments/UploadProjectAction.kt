/*
 * Uploads a project from the list. It loads the stored project model and registers the project on
 * the server first if it has no server id. It then marks the model uploading and saves it. On the
 * main thread it records a pending mix result on the fragment, starts the upload, refreshes the
 * item and dismisses the loading dialog. Any error ends in a failure toast, and the dialog is
 * dismissed on both paths.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectStatus
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.runOnMainThread
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.android.utils.ToastUtil
import com.ellario.android.viewmodel.ProjectUploadVModel

internal class UploadProjectAction(
    private val project: ProjectModel,
    private val fragment: ProjectListFragment,
    private val commonLoadingDialog: CommonLoadingDialog,
) : Function0<Unit> {
    override fun invoke() {
        try {
            RsLog.log("doUpload ${project.projectId}")
            // A server model has no local id: its local project is found through the server-to-local id mapping.
            val projectModel = ProjectDataManager.getProjectModel(
                project.projectId.ifEmpty { ProjectDataManager.getMappedProjectId(project.serverProjectId) }
            ) ?: throw Exception("项目数据为空")
            // Rename and create each return a Throwable on failure, which is thrown here to reach
            // the catch. The new server id is copied back to the list model so that it matches the
            // stored one.
            if (projectModel.serverProjectId.isEmpty()) {
                CaptureGlobal.renameProject(projectModel.projectName, projectModel)?.let {
                    throw it
                }
                CaptureGlobal.createProject(projectModel)?.let {
                    throw it
                }
                project.serverProjectId = projectModel.serverProjectId
            }
            val result = projectModel.apply {
                status = ProjectStatus.UPLOADING
            }
            ProjectDataManager.saveProject("upload", result)
            // ApplyMixResultOnResume later consumes this mix result, and it holds the result back
            // while the status is uploading.
            runOnMainThread {
                fragment.mixResult =
                    ProjectMixResult(
                        localId = result.projectId,
                        serverId = result.serverProjectId,
                        resourceCode = project.resourceCode
                    )
                ProjectUploadVModel.uploadProject(result)
                fragment.notifyItem(projectModel)
                commonLoadingDialog.dismiss2()
            }
        } catch (e: Throwable) {
            RsLog.log("doUpload error ${e.message}")
            runOnMainThread {
                ToastUtil.showShortMessage("上传失败 ${e.message}")
                commonLoadingDialog.dismiss2()
            }
        }
    }
}
