/*
 * Handles the modify-capture entry: it reports the drawer click with position and source tag, then
 * has the fragment open the shot page for that project.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.utils.DigHelper

internal class ModifyCaptureSelectedAction(
    private val position: Int,
    private val project: ProjectModel,
    private val fragment: ProjectListFragment,
) : Function0<Unit> {
    override fun invoke() {
        DigHelper.getInstance().reportDrawerClickWithStatus("修改采集", position, project, fragment.getSourceTag())
        fragment.openShotPage(project)
    }
}
