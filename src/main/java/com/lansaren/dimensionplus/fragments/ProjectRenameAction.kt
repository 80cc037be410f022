/*
 * Click action that sends two reports, then opens ProjectRenameDialog built with the current name;
 * the dialog's confirm goes to ProjectRenameCallback, which performs the rename.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.ProjectRenameDialog

internal class ProjectRenameAction(
    private val position: Int,
    private val projectModel : ProjectModel,
    private val fragment: ProjectListFragment,
    private val mixResult: ProjectMixResult,
) :()->Unit{
    override fun invoke() {
        DigHelper.instance.reportDrawerClickWithStatus("重命名",position,projectModel, fragment.getSourceTag())
        DigHelper.instance.reportProjectRenameEntryClick(projectModel)
        val projectName = projectModel.projectName
        projectName.equals("未命名项目")
        // The current name is captured once and given to both the dialog and the callback, which
        // skips the rename when the confirmed text equals it.
        val projectDialog = ProjectRenameDialog(fragment.requireContext(), projectName)
        projectDialog.setConfirmCallback(
            ProjectRenameCallback(projectName, projectModel, fragment, mixResult)
        )
            .show2()
    }
}
