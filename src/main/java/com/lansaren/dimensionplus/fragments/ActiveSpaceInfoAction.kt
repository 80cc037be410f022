/*
 * Click action that reports the tap with its list position and project, then shows
 * ActiveSpaceInfoDialog for that project.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.widget.ActiveSpaceInfoDialog

internal class ActiveSpaceInfoAction(
    private val position: Int,
    private val projectModel : ProjectModel,
    private val fragment: ProjectListFragment
): ()->Unit {

    override fun invoke() {
        DigHelper.instance.reportDrawerClickWithStatus("活跃问号",position,projectModel, fragment.getSourceTag())
        // The dialog's open-VIP action goes to WebViewUrlCallback, which uses the fragment's
        // buyUrl when it is handed a null URL.
        ActiveSpaceInfoDialog(fragment.requireContext(),projectModel)
            .setOnOpenVipAction(WebViewUrlCallback(fragment))
            .show2()
    }
}
