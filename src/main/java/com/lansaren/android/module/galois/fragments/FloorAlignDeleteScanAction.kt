/*
 * Deletes the scan currently being aligned through the algorithm model. It then returns to
 * shooting with true, whether or not the scan was found.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.logMessageThird

class FloorAlignDeleteScanAction(
    private val fragment : FloorAlignFragGalois
) : () -> Unit{
    override fun invoke() {
        logMessageThird("确认删除")
        //删除点位逻辑
        fragment.projectDataModelOf().findScan(fragment.floorAlignVModelOf().scanId())?.apply {
            // The view model's floorName is used when non-empty. Otherwise the scan's own
            // floorIndex is sent as text, so index 2 becomes "2".
            val floorIndexToRemove = if (fragment.floorAlignVModelOf().floorName().isNotEmpty()) {
                fragment.floorAlignVModelOf().floorName()
            } else {
                this.floorIndex.toString()
            }
            fragment.algorithmModelOf().deleteScan(
                    fragment.projectDataModelOf().projectId(), fragment.floorAlignVModelOf().scanId(),
                    floorIndexToRemove,
                    fragment.projectDataModelOf().projectPath()
                )
        } ?: logMessageThird("点位找不到")

        fragment.backToShoot(true)
    }
}
