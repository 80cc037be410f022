/*
 * No-argument callback that calls startShoot on the fragment's batteryInfoDialog with the scanId
 * of the held DownloadFailureData.
 */
package com.lansaren.android.module.galois.fragments

import com.ellario.android.viewmodel.DownloadFailureData

internal class OnViewModelAvailable31Lambda5(private val fragment: ShootFragPort, private val downloadFailureData: DownloadFailureData) : () -> Unit {
    override fun invoke() {
        // The scanId is read each time invoke runs.
        fragment.batteryInfoDialog.startShoot(downloadFailureData.scanId)
    }

}
