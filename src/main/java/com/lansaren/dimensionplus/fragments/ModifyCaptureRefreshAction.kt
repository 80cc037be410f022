/*
 * Deferred form of ModifyCaptureAction's last step, which calls updateProjectState with the same
 * project, false and toNamePage.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel

internal class ModifyCaptureRefreshAction(
    private val fragment: ProjectListFragment,
    private val data: ProjectModel,
    private val toNamePage: Boolean
) : () -> Unit {
    override fun invoke() {
        fragment.updateProjectState(data, false, toNamePage)
    }
}
