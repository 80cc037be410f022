/*
 * Runs when a deletion is confirmed and asks the algorithm model to delete the selected scan,
 * scoped by project, current floor and device type.
 */
package com.lansaren.android.module.galois.fragments

import android.content.Context

class DeleteScanConfirmAction(private val port: ShootFragPort) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // With no selected point the value is null and nothing is deleted.
        port.renderViewModelForFlutter.selectPointLiveData.value?.let { scanId ->
            port.galoisAlgorithmModel.deleteScan(
                port.projectDataModel.projectId2,
                scanId,
                port.projectDataModel.currentFloor.toString(),
                port.projectDataModel.deviceType
            )
        }
    }
}
