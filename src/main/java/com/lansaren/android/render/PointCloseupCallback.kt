/*
 * Turns a closeup bundle into a request to show closeup details for its path.
 */
package com.lansaren.android.render

import com.lansaren.android.model.PointCloseupBundle

internal class PointCloseupCallback(private val fragment: RenderFragment) :
    (PointCloseupBundle) -> Unit {
    override fun invoke(pointCloseupBundle: PointCloseupBundle) {
        fragment.renderViewModel.setShowCloseUpDetails(true, pointCloseupBundle.path)
    }
}
