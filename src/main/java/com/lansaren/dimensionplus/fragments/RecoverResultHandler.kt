/*
 * Reacts to a project recovery result by dismissing the loading dialog held in the shared Ref,
 * then showing one message and reporting it to DigHelper. A successful recovery is reported with 3
 * when the stored project still has unavailable scans, the same code CheckResultHandler uses for
 * that case, and with 1 otherwise. A failed recovery is reported with -1.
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

internal class RecoverResultHandler(
    private val loadingDialog: Ref.ObjectRef<CommonLoadingDialog>,
    private val recoverResultModel: ProjectCheckerManager.RecoverResultModel,
    private val data: ProjectModel,
    private val fragment: ProjectListFragment
) : () -> Unit {
    override fun invoke() {
        // When CheckResultHandler started the recovery, the Ref holds the dialog it created, so
        // this call closes that dialog.
        loadingDialog.element.dismiss2()
        if (recoverResultModel.isAllSuccess()) {
            // A missing project or scan list counts as having no unavailable scans, so it is
            // reported as a successful recovery.
            if (ProjectDataManager.getProjectModel(
                    data.projectOfflineId
                )?.scanModels?.any {
                    it.isUnavailableScan
                } == true) {
                DigHelper.getInstance().reportProjectSelfCheckExpose(data, 3)
                ToastUtil.showShortMessage(
                    fragment.getString(
                        R.string.rs_text_project_need_delete_scan
                    )
                )
            } else {
                DigHelper.getInstance().reportProjectSelfCheckExpose(data, 1)
                ToastUtil.showShortMessage(
                    fragment.getString(
                        R.string.rs_text_project_recove_success
                    )
                )
            }
        } else {
            DigHelper.getInstance().reportProjectSelfCheckExpose(data, -1)
            ToastUtil.showShortMessage(
                fragment.getString(
                    R.string.rs_text_project_recove_failed
                )
            )
        }
    }
}
