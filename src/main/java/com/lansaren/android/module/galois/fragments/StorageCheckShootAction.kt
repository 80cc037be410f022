package com.lansaren.android.module.galois.fragments

import com.lansaren.android.capture.base.RSDeviceStorageCheckHelper
import com.lansaren.android.postWrapped

class StorageCheckShootAction(
    private val port: ShootFragPort,
    private val shoot: () -> Unit
) : () -> Unit {
    /**
     * Shooting goes ahead directly only when the camera's storage is enough. Otherwise its scans are
     * transferred to the phone first (the camera purges each one transferred), or the clear tip shows.
     */
    override fun invoke() {
        if (!RSDeviceStorageCheckHelper.checkStorageSufficient()) {
            val (noTransferredModels, transferredModels) = port.tarTransferTipVModel.checkTarFiles()
            // Scans whose tar the phone lacks or holds broken are candidates; those taken with the
            // connected camera may be transferred and purged.
            val scanModelsShouldBeDelete = port.tarTransferTipVModel.filterDeviceMatchedScans(
                noTransferredModels + transferredModels
            )
            // An empty candidate list falls back to the storage tip.
            if (scanModelsShouldBeDelete.isNotEmpty()) {
                postWrapped(
                    ShootTarTransferAction(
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
