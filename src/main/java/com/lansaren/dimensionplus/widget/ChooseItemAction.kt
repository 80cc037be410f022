/*
 * Adapts the two-argument select callback to the dialog: it ignores the project argument and
 * passes the item to onItemChosen, which reports and notifies onItemChosenListener.
 */
package com.lansaren.dimensionplus.widget

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.model.ActiveSpaceListInfo

class ChooseItemAction(private val dialog: ActiveSpaceSettingDialog) : (ProjectModel, ActiveSpaceListInfo.ActiveItem) -> Unit {

    override fun invoke(model: ProjectModel, chooseActiveItem: ActiveSpaceListInfo.ActiveItem) {
        dialog.onItemChosen(chooseActiveItem)
    }

}
