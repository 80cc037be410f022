/*
 * No-argument callback that calls stopShoot on the fragment's batteryInfoDialog with the scanId of
 * the held DownloadFailureData.
 */
package com.lansaren.android.module.galois.fragments

import com.ellario.android.viewmodel.DownloadFailureData

internal class OnViewModelAvailable31Lambda8(private val fragment: ShootFragPort, private val downloadFailureData: DownloadFailureData) : () -> Unit {
    override fun invoke() {
        // No reset follows this call.
        fragment.batteryInfoDialog.stopShoot(downloadFailureData.scanId)
    }

}
