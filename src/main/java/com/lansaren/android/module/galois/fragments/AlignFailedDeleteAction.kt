/*
 * Deletes a scan whose alignment failed, on the algorithm side and then in the project data.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped

/**
 * 对齐失败，删除点位动作
 */
class AlignFailedDeleteAction(private val port: ShootFragPort, private val scanId: String, private val floor: String) : () -> Unit {
    /**
     * The project id comes from projectDataModel; the device type is always GALOIS.
     */
    override fun invoke() {
        // The algorithm's delete blocks, so this runs off the main thread.
        val result = port.galoisAlgorithmModel.deleteScanSync(
            port.projectDataModel.getProjectId(),
            scanId,
            floor,
            DeviceType.GALOIS
        )
        RsLog.logTrace("删除点位 $scanId $result")
        // The local removal is posted whatever deleteScanSync returned, since the result is only
        // logged.
        postWrapped(RemoveScanAction(port, scanId))
    }

}
