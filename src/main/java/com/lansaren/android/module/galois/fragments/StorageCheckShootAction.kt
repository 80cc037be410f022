package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.base.RSDeviceStorageCheckHelper
import com.lansaren.android.postWrapped

class StorageCheckShootAction(
    private val port: ShootFragPort,
    private val shoot: () -> Unit
) : () -> Unit {
    /**
     * Shooting goes ahead directly only when storage is enough. Otherwise the user sees a deletion
     * list or the clear tip.
     */
    override fun invoke() {
        if (!RSDeviceStorageCheckHelper.isStorageEnough()) {
            val (noTransferredModels, transferredModels) = port.getTarTransferTipVModel().splitScanModels()
            // Both transferred and untransferred scans are candidates, and the filter picks which
            // may be deleted.
            val scanModelsShouldBeDelete = port.getTarTransferTipVModel().filterScanModels(
                noTransferredModels + transferredModels
            )
            // An empty candidate list falls back to the storage tip.
            if (scanModelsShouldBeDelete.isNotEmpty()) {
                postWrapped(
                    ScanListShootAction(
                        port,
                        scanModelsShouldBeDelete,
                        shoot
                    )
                )
            } else {
                postWrapped(ClearStorageTipAction(port))
            }
        } else {
            postWrapped(ShootCallbackAction(shoot))
        }
    }
}
