/*
 * Handles the outcome of opening the capture page for one project. It closes the loading dialog
 * passed in by the caller, reacts to open errors, and clears upload state when capture exits. A
 * 400000 error for a project that is not POINCARE and has status 5, 2 or 1 is handed to
 * ProjectDownloadHelper. Its callbacks either dismiss the dialog or reopen capture through
 * ShotErrorShowFuncDialogAction. Every other error dismisses the dialog and shows the exception
 * message.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.capture.CaptureException
import com.lansaren.android.capture.callbacks.ProjectShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectStatus
import com.lansaren.android.postWrapped
import com.lansaren.android.project.download.ProjectDownloadHelper
import com.lansaren.android.project.download.model.ProjectDownloadParam
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog1
import com.ellario.android.viewmodel.ProjectUploadVModel

@Suppress("ktlint:standard:filename")
class OpenShotResultCallback(
    private val loadingDialog: CommonLoadingDialog1,
    private val model: ProjectModel,
    private val fragment: ProjectListFragment,
    private val serverVerify: Boolean,
    private val hasProjectOuter: Boolean,
    private val toNamePage: Boolean
) : ProjectShootResult() {

    override fun onEntered(projectId: String) {
        super.onEntered(projectId)
        loadingDialog.dismiss2()
    }

    override fun onError(projectId: String, flag: Boolean, captureException: CaptureException) {
        RsLog.logDefault("open project error $projectId $captureException")
        // Only this code, with a matching device type and status, goes to the download flow; there
        // the dialog stays open until one of the download callbacks runs.
        if (captureException.code == 400000) {
            if (model.deviceType != DeviceType.POINCARE &&
                (
                    model.status == 5 ||
                        model.status == 2 ||
                        model.status == 1
                    )
            ) {
                ProjectDownloadHelper.instance.tryShowProjectDownloadInfo(
                    fragment.requireContext(),
                    ProjectDownloadParam(
                        model.projectName,
                        model.serverProjectId,
                        model.projectId,
                        model.deviceType,
                        model
                    ),
                    ShotErrorDismissAction(loadingDialog),
                    ShotErrorShowFuncDialogAction(
                        fragment,
                        serverVerify,
                        hasProjectOuter,
                        toNamePage
                    )
                )
            } else {
                loadingDialog.dismiss2()
                ToastUtil.showDialogToast(captureException.msg)
            }
        } else {
            loadingDialog.dismiss2()
            ToastUtil.showDialogToast(captureException.msg)
        }
    }

    override fun onExit(projectId: String, isBack: Boolean, e: CaptureException?) {
        loadingDialog.dismiss2()
        super.onExit(projectId, isBack, e)
        RsLog.logDefault("onExit projectId = $projectId isBack=$isBack exception = $e")
        // Finds the list row whose non-empty local id equals the exited project id; rows that are
        // not ProjectMixResult never match, and no match returns early below.
        val result = fragment.adapter.models.firstOrNull {
            val mixResult = (it as? ProjectMixResult)
            mixResult?.localId?.isNotEmpty() == true && mixResult.localId == projectId
        }.let { it as? ProjectMixResult }
        val serverId = result?.serverId ?: return
        val localProjectModel = result.localProject ?: return
        val status = localProjectModel.status
        // Only projects that are uploading or failed to upload are handled. The stored upload size
        // for the server id is cleared in both cases, while the status refresh is posted only when
        // isBack is true.
        if (status == ProjectStatus.UPLOADING || status == ProjectStatus.UPLOADING_FAIL) {
            if (isBack) {
                postWrapped(ShotExitRemoveAction(fragment, serverId))
            }
            ProjectUploadVModel.instance.clearUploadedSizeInfo(serverId)
        }
    }
}
