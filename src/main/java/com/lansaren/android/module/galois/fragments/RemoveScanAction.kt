package com.lansaren.android.module.galois.fragments

/**
 * 对齐失败，删除点位回调
 */
class RemoveScanAction(private val port: ShootFragPort, private val scanId: String) : () -> Unit {

    override fun invoke() {
        port.getProjectDataModelOf().removeScan(scanId)
        // Manual alignment also deletes the shoot record, not just the project scan.
        if (port.deviceModelOf.isManualAlign()) {
            port.shootVModelOf.deleteScanRecord(scanId, true)
        }
    }

}
