/*
 * Handles the delete entry in a project's drawer: it reports the click with the project's position
 * and source tag, then has the fragment delete the project.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.utils.DigHelper

internal class DeleteProjectSelectedAction(
    private val position: Int,
    private val project: ProjectModel,
    private val fragment: ProjectListFragment,
) : Function0<Unit> {
    override fun invoke() {
        DigHelper.getInstance().reportDrawerClickWithStatus("删除", position, project, fragment.getSourceTag())
        fragment.deleteProject(project)
    }
}
