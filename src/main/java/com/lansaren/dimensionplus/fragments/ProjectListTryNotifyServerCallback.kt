/*
 * When invoked, refreshes the project's list item, but only if the pair holds a project and no
 * RsException; any other combination does nothing.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.RsException

class ProjectListTryNotifyServerCallback(
    private val pair: Pair<ProjectModel?, RsException?>,
    private val fragment: ProjectListFragment
) : () -> Unit {

    override fun invoke() {
        val project = pair.first ?: return
        if (pair.second == null) {
            fragment.notifyItem(project)
        }
    }
}
