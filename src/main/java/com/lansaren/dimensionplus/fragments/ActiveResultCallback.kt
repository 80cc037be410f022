/*
 * Receives a project result and, only when it carries data, passes an ActiveResultAction to
 * postWrapped; a result without data is dropped with no message.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.net.DataRepository

internal class ActiveResultCallback(
    private val fragment: ProjectListFragment
) : (DataRepository.RsData<ProjectModel>) -> Unit {
    override fun invoke(it: DataRepository.RsData<ProjectModel>) {
        if (it.data != null) {
            postWrapped(ActiveResultAction(fragment, it))
        }
    }
}
