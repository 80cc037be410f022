/*
 * Callback that forwards the received scan id to batteryInfoDialog.cancelShoot, with no reset
 * afterwards.
 */
package com.lansaren.android.module.galois.fragments

internal class OnViewModelAvailable32Lambda4(private val fragment: ShootFragPort) : (String) -> Unit {
    override  fun invoke(scanId: String) {
        fragment.batteryInfoDialog.cancelShoot(scanId)
    }

}
