/*
 * Applies a loaded project result to the fragment by rebinding the function dialog, when one is
 * set, and refreshing the project's list item.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.net.DataRepository

internal class ActiveResultAction(
    private val fragment: ProjectListFragment,
    private val it: DataRepository.RsData<ProjectModel>
) : () -> Unit {
    override fun invoke() {
        // Takes it.data as given; ActiveResultCallback builds this action only after checking it
        // for null.
        fragment.funcDialog?.bindProject(it.data)
        fragment.notifyItem(it.data)
    }
}
