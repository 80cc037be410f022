/*
 * Callback that forwards the received scan id to batteryInfoDialog.finishShoot on the fragment.
 */
package com.lansaren.android.module.galois.fragments

internal class OnViewModelAvailable32Lambda3(private val fragment: ShootFragPort) : (String) -> Unit {
    override  fun invoke(scanId: String) {
        fragment.batteryInfoDialog.finishShoot(scanId)
    }

}
