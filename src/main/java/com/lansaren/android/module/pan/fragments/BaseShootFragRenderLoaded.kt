/*
 * Final step after the depth check: dismisses the loading dialog and sets the render view's
 * display type from the project's device type and the project.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.model.ProjectModel
import com.lansaren.android.widget.CommonLoadingDialog

internal class BaseShootFragRenderLoaded(
    private val loadingDialog10M: CommonLoadingDialog,
    private val frag: BaseShootFrag,
    private val project: ProjectModel
) : () -> Unit {
    override fun invoke() {
        loadingDialog10M.dismiss2()
        frag.renderViewModel.setDisplayType(project.deviceType, project)
    }
}
