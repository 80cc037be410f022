/*
 * Bottom-dialog callback that opens the fragment's function menu for its project model, then
 * dismisses the dialog it was invoked from.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.ui.dialog.RsUiCommonBottomLightDialog

/**
 * 展示相应的功能菜单，并 dismiss 自己
 */
class ShowFuncDialogAndDismiss(
    private val fragment: ProjectListFragment, private val projectModel: ProjectModel
) : Function1<RsUiCommonBottomLightDialog, Unit> {
    override fun invoke(dialog: RsUiCommonBottomLightDialog) {
        fragment.showProjectFuncDialog(projectModel)
        dialog.dismiss()
    }
}
