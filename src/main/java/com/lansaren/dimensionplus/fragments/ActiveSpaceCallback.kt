/*
 * Forwards every refresh result, with or without data, to postWrapped as an
 * ActiveSpaceInnerAction, so the loading dialog is dismissed even when no data comes back.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.postWrapped
import com.lansaren.dimensionplus.net.DataRepository
import com.lansaren.dimensionplus.ui.LoadingDialog

internal class ActiveSpaceCallback(
    private val loadingDialog: LoadingDialog,
    private val fragment: ProjectListFragment
) : (DataRepository.RsData<ProjectModel>) -> Unit {
    override fun invoke(it: DataRepository.RsData<ProjectModel>) {
        postWrapped(ActiveSpaceInnerAction(loadingDialog, it, fragment))
    }
}
