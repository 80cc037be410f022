/*
 * Receives a project response from DataRepository without touching the fragment itself; it posts a
 * ProjectModelResponseAction through postWrapped, and that action applies the result.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.net.DataRepository

internal class ProjectModelResponseHandler(
    private val fragment: ProjectListFragment,
): (DataRepository.RsData<ProjectModel>)->Unit {
    override fun invoke(projectModelResponse: DataRepository.RsData<ProjectModel>) {
        postWrapped(ProjectModelResponseAction(projectModelResponse ,fragment))
    }
}
