/*
 * Handles the feedback entry for a project: after reporting the drawer click, it shares logs
 * through ShareLogUtils, tagged with the dialog source name and the project's offline id.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.ShareLogUtils

internal class FeedbackSelectedAction(
    private val position: Int,
    private val project: ProjectModel,
    private val fragment: ProjectListFragment,
) : Function0<Unit> {
    override fun invoke() {
        DigHelper.getInstance().reportDrawerClickWithStatus("问题反馈", position, project, fragment.getSourceTag())
        ShareLogUtils.shareLogToQiyu(
            fragment.requireContext(),
            "ProjectFuncDialog",
            project.projectOfflineId
        )
    }
}
