/*
 * Callback that forwards the received scan id to batteryInfoDialog.startShoot on the fragment.
 */
package com.lansaren.android.module.galois.fragments

internal class OnViewModelAvailable31Lambda1(private val fragment: ShootFragPort) : (String) -> Unit {
    override fun invoke(scanId: String) {
        fragment.batteryInfoDialog.startShoot(scanId)
    }

}
