/*
 * Starts a refresh of one project item by asking the fragment's apiService for it by server
 * project id and resource code, then observing that request through DataRepository.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.ui.LoadingDialog

internal class ActiveSpaceAction(
    private val fragment: ProjectListFragment,
    private val data: ProjectModel,
    private val loadingDialog: LoadingDialog
) : () -> Unit {
    override fun invoke() {
        DataRepository.observe(
            fragment.apiService.refreshProjectItem(
                data.serverProjectId,
                data.resourceCode
            ), ActiveSpaceCallback(loadingDialog, fragment)
        )
    }
}
