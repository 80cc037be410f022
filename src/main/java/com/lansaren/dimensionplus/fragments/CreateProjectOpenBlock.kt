/*
 * Two-argument callback that closes the loading dialog, then builds a bare ProjectModel from the
 * creation model and asks the fragment to open its project function dialog, marked as coming from
 * a new project, with the tour flag passed through.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectCreateModel
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.widget.CommonLoadingDialog1

class CreateProjectOpenBlock(
    private val loadingDialog: CommonLoadingDialog1,
    private val fragment: ProjectListFragment,
    private val projectCreateModel: ProjectCreateModel
) : Function2<Boolean, Boolean, Unit> {
    override fun invoke(p1: Boolean, displayTour: Boolean) {
        loadingDialog.dismiss()
        ProjectModel().let {
            // Only projectId and device_type are set here; the offline id is used as the local
            // project id.
            it.projectId = projectCreateModel.offlineId
            it.device_type = projectCreateModel.deviceType
            fragment.showProjectFuncDialog(
                it,
                displayTour = displayTour,
                fromNewProject = true
            )
        }
    }
}
