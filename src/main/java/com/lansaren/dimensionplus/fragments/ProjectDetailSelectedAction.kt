/*
 * Handles the project-detail entry: it reports the drawer click, then has the fragment open the
 * project's info; the string argument required by the callback type is ignored.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.utils.DigHelper

internal class ProjectDetailSelectedAction(
    private val position: Int,
    private val project: ProjectModel,
    private val fragment: ProjectListFragment,
) : (String) -> Unit {
    override fun invoke(it: String) {
        DigHelper.getInstance().reportDrawerClickWithStatus("项目详情", position, project, fragment.getSourceTag())
        fragment.openProjectInfo(project)
    }
}
