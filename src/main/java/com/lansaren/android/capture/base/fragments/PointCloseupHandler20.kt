/*
 * Function object that, for each closeup bundle it receives, calls the render view model's
 * updateCloseup with true and the bundle's path.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.model.PointCloseupBundle

internal class PointCloseupHandler20(private val renderFragment: RenderFragmentForFlutter) : (PointCloseupBundle) -> Unit {
    override fun invoke(pointCloseupBundle: PointCloseupBundle) {
        renderFragment.readRenderViewModel().updateCloseup(true, pointCloseupBundle.path)
    }
}
