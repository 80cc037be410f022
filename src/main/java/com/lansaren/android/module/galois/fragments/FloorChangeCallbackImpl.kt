/*
 * Applies the floor confirmed in the floor-change dialog by writing that scan's id and floor index
 * to the shared view-model group.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.base.view.FloorChangeDialog
import com.lansaren.android.model.ScanModel

class FloorChangeCallbackImpl(
    private val port: ShootFragPort
) : FloorChangeDialog.FloorChangeCallback {

    override fun onFloorConfirmed(scanModel: ScanModel) {
        port.galoisVMGroup.setScanFloor(scanModel.scanId, scanModel.floorIndex)
    }
}
