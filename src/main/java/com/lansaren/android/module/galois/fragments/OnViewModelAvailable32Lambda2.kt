/*
 * Callback that calls cancelShoot with the received scan id on the fragment's batteryInfoDialog.
 */
package com.lansaren.android.module.galois.fragments

internal class OnViewModelAvailable32Lambda2(private val fragment: ShootFragPort) : (String) -> Unit {
    override  fun invoke(scanId: String) {
        fragment.batteryInfoDialog.cancelShoot(scanId)
        // This reset runs only after cancelShoot has returned.
        fragment.batteryInfoDialog.reset()
    }

}
