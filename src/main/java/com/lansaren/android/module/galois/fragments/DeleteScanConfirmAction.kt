package com.lansaren.android.module.galois.fragments

import android.content.Context

class DeleteScanConfirmAction(private val port: ShootFragPort) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The selected scan is read when the user confirms. With no selection nothing is deleted.
        // The floor is passed as a string.
        port.renderViewModel.selectedScanIdData().value?.let { scanId ->
            port.algorithmModelOf().deleteScan(
                port.projectDataModelOf().projectId2,
                scanId,
                port.projectDataModelOf().currentFloor.toString(),
                port.projectDataModelOf().deviceType
            )
        }
    }
}
