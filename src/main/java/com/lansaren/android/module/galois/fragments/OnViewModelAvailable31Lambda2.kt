/*
 * Callback that calls stopShoot with the received scan id on the fragment's batteryInfoDialog.
 */
package com.lansaren.android.module.galois.fragments

internal class OnViewModelAvailable31Lambda2(private val fragment: ShootFragPort) : (String) -> Unit {
    override fun invoke(scanId: String) {
        fragment.batteryInfoDialog.stopShoot(scanId)
        // This reset runs only after stopShoot has returned.
        fragment.batteryInfoDialog.reset()
    }

}
