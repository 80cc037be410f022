/*
 * Shows the shoot-stage tar-transfer tip for the device-matched scans. The shoot callback is
 * passed wrapped in ShootAfterAddedAction, so it runs only while port.isAdded holds.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.ScanModel
import com.lansaren.android.module.galois.vm.TarTransferTipVModel

class ShootTarTransferAction(private val port: ShootFragPort, private val deviceMatchedScans: List<ScanModel>, private val shoot: () -> Unit) : () -> Unit {
    override fun invoke() {
        port.tarTransferTipVModel.showTransferTip(
            port.requireContext(),
            TarTransferTipVModel.Stage.SHOOT,
            deviceMatchedScans,
            ShootAfterAddedAction(port, shoot)
        )
    }
}
