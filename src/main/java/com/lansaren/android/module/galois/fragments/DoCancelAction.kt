/*
 * Cancels a scan: an IO coroutine deletes it through the algorithm model, then removes it from the
 * project data and, when the device is connected, asks the device to delete it as well.
 */
package com.lansaren.android.module.galois.fragments

import androidx.lifecycle.lifecycleScope
import com.lansaren.android.algorithm.DeleteScanRequest
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped
import com.lansaren.android.runLoggedSafely
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DoCancelAction(
    private val port: ShootFragPort,
    private val scanId: String,
    private val floor: String
) : Function0<Unit> {
    override fun invoke() {
        val projectId = port.projectDataModel.getProjectId()
        // The algorithm's delete blocks, so it runs off the main thread.
        port.lifecycleScope.launch(Dispatchers.IO) {
            runLoggedSafely {
                // If this throws, the rest of the block is skipped, so neither the local removal
                // nor the device request happens.
                val result = port.galoisAlgorithmModel.deleteScanSync(projectId, scanId, floor, DeviceType.GALOIS)
                RsLog.logTrace("删除点位 $scanId $result")
                postWrapped {
                    port.projectDataModel.removeScan(scanId)
                    if (port.galoisDeviceModel.isConnected) {
                        port.lifecycleScope.launch {
                            port.galoisDeviceModel.deleteScan(DeleteScanRequest(projectId, scanId, floor, DeviceType.GALOIS))
                        }
                    }
                }
            }
        }
        // Runs right after the launch, not after the deletion, so the dialog may show before the
        // scan is gone.
        port.shootVModel.showAlignFailedDialog(scanId, 2)
    }
}
