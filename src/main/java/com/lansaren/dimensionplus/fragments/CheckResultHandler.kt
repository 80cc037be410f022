/*
 * Acts on a project self-check result. It reports the check, dismisses the loading dialog, and
 * stops with a message if the project cannot be used. Otherwise it marks every scan listed in
 * needDeleteScans as unavailable in the stored project and saves it. It then either starts
 * recovery behind a new loading dialog or shows whether any scans are unavailable. Each message
 * outcome is reported to DigHelper with its own code.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.manage.project.checker.ProjectCheckerManager
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.R
import com.lansaren.dimensionplus.utils.DigHelper
import kotlin.jvm.internal.Ref

internal class CheckResultHandler(
    private val data: ProjectModel,
    private val checkResultModel: ProjectCheckerManager.CheckResultModel,
    private val loadingDialog: Ref.ObjectRef<CommonLoadingDialog>,
    private val fragment: ProjectListFragment,
    private val projectCheckerManager: ProjectCheckerManager
) : () -> Unit {
    override fun invoke() {
        DigHelper.getInstance().reportProjectUploadProblemCheck(data, checkResultModel)
        // Dismissed before any branch, so the dialog closes on every outcome, including the early
        // return for an unusable project.
        loadingDialog.element.dismiss2()
        if (!checkResultModel.projectCanUse) {
            DigHelper.getInstance().reportProjectSelfCheckExpose(data, 2)
            ToastUtil.showShortMessage(
                fragment.getString(
                    R.string.rs_text_project_broken
                )
            )
            return
        }

        // 将需要删除的点位标记为不可用
        if (!checkResultModel.needDeleteScans.isNullOrEmpty()) {
            // Edits the model fetched by offline id, not data, and saves it only if one was found;
            // with no stored project, nothing is marked.
            val projectModel =
                ProjectDataManager.getProjectModel(data.projectOfflineId)
            projectModel?.scanModels?.forEach {
                // needDeleteScans is keyed by scan id, so only matching scans get code 1024 and
                // the delete-scan text, and all other scans are left as they are.
                if (checkResultModel.needDeleteScans?.containsKey(it.scanId) == true) {
                    it.unavailableErrorCode = 1024
                    it.unavailableErrorMsg =
                        fragment.getString(R.string.rs_text_project_need_delete_scan_content_1)
                }
            }
            if (projectModel != null) {
                ProjectDataManager.saveProject(
                    "projectCheck",
                    projectModel
                )
            }
        }
        if (checkResultModel.projectNeedRecover) {
            // Replaces the dialog in the Ref because the old one was dismissed above, and the
            // recover-result path dismisses whatever the Ref holds at that time.
            loadingDialog.element = CommonLoadingDialog(fragment.requireContext())
            loadingDialog.element.setDesc(fragment.getString(R.string.rs_text_recoving))
            loadingDialog.element.show2()
            projectCheckerManager.recoverProject(
                data.projectOfflineId
            )
        } else {
            // Reads the stored project again after the save, so scans just marked count here; a
            // missing project or scan list falls to the no-problem branch.
            if (ProjectDataManager.getProjectModel(data.projectOfflineId)?.scanModels?.any {
                    it.isUnavailableScan
                } == true) {
                DigHelper.getInstance().reportProjectSelfCheckExpose(data, 3)
                ToastUtil.showShortMessage(
                    fragment.getString(
                        R.string.rs_text_project_need_delete_scan
                    )
                )
                return
            } else {
                DigHelper.getInstance().reportProjectSelfCheckExpose(data, 0)
                ToastUtil.showShortMessage(
                    fragment.getString(
                        R.string.rs_text_project_no_problem
                    )
                )
            }
        }
    }
}
