/*
 * Requests a fresh copy of one project by server id and resource code; ProjectModelResponseHandler
 * then updates the list item or toasts the error.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.net.DataRepository

internal class RefreshProjectItemAction(
    private val fragment: ProjectListFragment,
    private val projectModel: ProjectModel,
):()->Unit {

    override fun invoke() {
        DataRepository.execute(fragment.apiService.refreshProjectItem(projectModel.serverProjectId, projectModel.resourceCode), ProjectModelResponseHandler(fragment))
    }
}
