/*
 * Ends a project refresh by dismissing the loading dialog first, then, only when the result holds
 * data, rebinding the function dialog and refreshing the list item as ActiveResultAction does.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.ui.LoadingDialog

internal class ActiveSpaceInnerAction(
    private val loadingDialog: LoadingDialog,
    private val it: DataRepository.RsData<ProjectModel>,
    private val fragment: ProjectListFragment
) : () -> Unit {
    override fun invoke() {
        loadingDialog.dismiss()
        if (it.data != null) {
            fragment.funcDialog?.bindProject(it.data)
            fragment.notifyItem(it.data)
        }
    }
}
