/*
 * Floor-change tip callback: hides the tip, marks the scan state 1, makes it current and
 * re-enables touch.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.capture.base.view.TipView
import com.ellario.android.viewmodel.model.ChangeFloorResult

/**
 * 跳层检测，隐藏提示，点位状态置为 1 并切换当前点位
 */
class FloorChangeTipAction(
    private val tipView: TipView,
    private val port: ShootFragPort,
    private val result: ChangeFloorResult,
) : () -> Unit {
    override fun invoke() {
        tipView.visibility = View.GONE
        port.digModelOf.updateScanState(result.scanId, 1)
        port.getRenderViewModel().currentScan = result.scanId
        // enableAnyway is false, so touch is enabled without forcing it.
        port.commonShootVModelOf.setEnabledState(enabledTouch = true, enableAnyway = false)
    }

}
