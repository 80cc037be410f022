/*
 * On each tick, hides the point cloud's markers, then stops the view model's scanTimer if one is
 * set and clears that reference to null.
 */
package com.lansaren.android.render

import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.utils.Timer

class RenderViewModelScanTimerCallback(
        private val pointCloud: PointCloudObject,
        private val viewModel: RenderViewModel
) : Timer.Callback {
    override fun onTick() {
        pointCloud.setMarkersVisibility(false)
        viewModel.scanTimer?.stop()
        viewModel.scanTimer = null
    }
}
