/*
 * Finishes a capture change by dismissing the loading dialog, then updating the project state.
 * When resultCode is 4, it instead shows the net notice dialog with a ModifyCaptureRefreshAction
 * that makes the same update call.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.widget.CommonLoadingDialog1

internal class ModifyCaptureAction(
    private val loadingDialog: CommonLoadingDialog1,
    private val resultCode: Int,
    private val fragment: ProjectListFragment,
    private val data: ProjectModel,
    private val toNamePage: Boolean
) : () -> Unit {
    override fun invoke() {
        loadingDialog.dismiss2()
        if (resultCode == 4) {
            fragment.dialogController.renderNetNoticeDialog(
                fragment.requireContext(),
                ModifyCaptureRefreshAction(
                    fragment,
                    data,
                    toNamePage
                )
            )
            // Returns so that updateProjectState is not also called directly on this path.
            return
        }
        fragment.updateProjectState(data, false, toNamePage)
    }
}
