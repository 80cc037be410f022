/*
 * Confirm handler for the rename dialog: an unchanged name is ignored, while a changed one is
 * reported and passed with mixResult to the fragment's onRenameProject.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.manage.project.ProjectMixResult
import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.utils.DigHelper

internal class ProjectRenameCallback(
    private val projectName: String,
    private val projectModel: ProjectModel,
    private val fragment: ProjectListFragment,
    private val mixResult: ProjectMixResult,
): (String) -> Unit {

    override fun invoke(result: String) {
        // The comparison is against the name captured when the dialog opened, so confirming the
        // same text returns with no report and no rename.
        if (result == projectName) return
        //有更改
        DigHelper.instance.reportRenameConfirm(
            projectModel,
            projectModel.projectName,
            result
        )
        fragment.onRenameProject(mixResult, result)
    }
}
