/*
 * Confirm handler for a bottom dialog: it dismisses the dialog first and then starts the
 * fragment's doUpload for the stored project.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog

internal class ProjectUpdateConfirmCallback(
    private val fragment: ProjectListFragment,
    private val projectModel: ProjectModel,
):(RsUiCommonBottomLightDialog)->Unit{

    override fun invoke(actionDialog: RsUiCommonBottomLightDialog) {
        actionDialog.dismiss3()
        fragment.doUpload(projectModel)
    }
}
