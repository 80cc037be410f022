package com.lansaren.android.module.galois.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely

class DoCancelAction(
    private val port: ShootFragPort,
    private val scanId: String,
    private val floor: String
) : Function0<Unit> {
    override fun invoke() {
        runLoggedSafely {
            val result = ShootFragPort.algorithmOf(port).deleteScan(
                ShootFragPort.getProjectDataModelOf(port).getProjectId(),
                scanId,
                floor,
                ShootFragPort.getProjectDataModelOf(port).getProjectDir()
            )
            RsLog.logTrace("删除点位 $scanId $result")
            // The posted removal runs whatever result deleteScan returned.
            postWrapped {
                ShootFragPort.getProjectDataModelOf(port).removeScan(scanId)
                // The device copy is deleted only while connected; otherwise only the local model
                // drops the scan.
                if (ShootFragPort.deviceModelOf(port).isDeviceConnected()) {
                    ShootFragPort.commonShootVModelOf(port).deleteScanOnDevice(scanId, true)
                }
            }
        }
        // Shown right away; the posted removal may not have run yet.
        ShootFragPort.getShootVModel(port).showAlignFailedDialog(scanId, 2)
    }
}
