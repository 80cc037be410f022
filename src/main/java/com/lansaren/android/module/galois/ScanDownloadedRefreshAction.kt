/*
 * Switches the project to the scan's floor, then asks the render controller to update that single
 * scan, ignoring the completion callback.
 */
package com.lansaren.android.module.galois

import com.lansaren.android.model.ScanModel

internal class ScanDownloadedRefreshAction(private val activity: GaloisShootActivity, private val scanModel: ScanModel) : (() -> Unit) {
	override operator fun invoke() {
        activity.projectDataModel.changeFloorTo(scanModel.floorIndex)
        activity.renderController.sendUpdateScans(listOf(scanModel.scanId)) {}
    }
}
