/*
 * Floor-change confirm callback that sets the reported scan's state to 2.
 */
package com.lansaren.android.module.galois.fragments

import com.ellario.android.viewmodel.model.ChangeFloorResult

/**
 * 跳层检测，回调，点位状态置为 2
 */
class FloorChangeConfirmAction(private val port: ShootFragPort, private val result: ChangeFloorResult) :
    () -> Unit {
    override fun invoke() {
        port.digModelOf.updateScanState(result.scanId, 2)
    }

}
