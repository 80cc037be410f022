/*
 * Reverts the pending floor change held in changeFloorScanData, which must be non-null, then
 * returns to shooting.
 */
package com.lansaren.android.module.galois.fragments

class RestoreFloorAction(
    private val fragment : FloorAlignFragGalois
) : () -> Unit {
    override fun invoke() {
        fragment.groupVModelOf().restoreFloorChange(fragment.floorAlignVModelOf().changeFloorScanData!!)
        fragment.backToShoot(true)
    }
}
