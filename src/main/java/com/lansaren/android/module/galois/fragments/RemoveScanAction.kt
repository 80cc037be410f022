package com.lansaren.android.module.galois.fragments

/**
 * 对齐失败，删除点位回调
 */
class RemoveScanAction(private val port: ShootFragPort, private val scanId: String) : () -> Unit {

    override fun invoke() {
        port.projectDataModel.removeScan(scanId)
        // Manual alignment also drops the failed scan from the shoot state, not just the project scan.
        if (port.shootVModel.manualAligning) {
            port.shootVModel.clearAlignFailedScan()
        }
    }

}
