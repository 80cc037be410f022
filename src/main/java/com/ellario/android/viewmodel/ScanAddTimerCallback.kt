/*
 * Timer callback tied to one point cloud and one view model. On its tick it hides that point
 * cloud's markers, then stops the view model's current timer and sets the field to null.
 */
package com.ellario.android.viewmodel

import com.lansaren.android.render.objects.PointCloudObject
import com.lansaren.android.utils.Timer

/**
 * 扫描添加的时候的倒计时回调
 */
internal class ScanAddTimerCallback(
    private val pointCloud: PointCloudObject,
    private val viewModel: RenderViewModelForFlutter
) : Timer.Callback {

    /**
     * 定时器结束的时候,将这些标签设置不可见
     */
    override fun onTick() {
        pointCloud.setMarkersVisibility(false)
        viewModel.timer?.stop()
        viewModel.timer = null
    }
}
