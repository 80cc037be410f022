/*
 * Applies one repository response to the list: a returned project goes to notifyItem, otherwise
 * errorMessage is toasted.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.net.DataRepository

internal class ProjectModelResponseAction(
    private val projectModelResponse: DataRepository.RsData<ProjectModel>,
    private val fragment: ProjectListFragment,
):()->Unit {
    override fun invoke() {
        val projectModel = projectModelResponse.data
        // Success needs both no error and non-null data; an error-free response with null data
        // also shows the toast.
        if ( projectModelResponse.error == null &&  projectModel != null) {
            fragment.notifyItem(projectModel)
        } else {
            ToastUtil.showDialogToast( projectModelResponse.errorMessage)
        }
    }
}
