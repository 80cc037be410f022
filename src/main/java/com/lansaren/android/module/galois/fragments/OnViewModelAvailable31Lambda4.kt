/*
 * Callback that forwards the received scan id to batteryInfoDialog.stopShoot, with no reset
 * afterwards.
 */
package com.lansaren.android.module.galois.fragments

internal class OnViewModelAvailable31Lambda4(private val fragment: ShootFragPort) : (String) -> Unit {
    override fun invoke(scanId: String) {
        fragment.batteryInfoDialog.stopShoot(scanId)
    }

}
