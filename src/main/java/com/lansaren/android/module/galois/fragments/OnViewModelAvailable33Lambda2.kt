/*
 * No-argument callback that passes the held result's scanId and then its referredScanId, in that
 * order, to lastDisconnectDialog.updateAlignment.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.algorithm.IncrementalAlignResult

internal class OnViewModelAvailable33Lambda2(private val fragment: ShootFragPort, private val result: IncrementalAlignResult) : () -> Unit {
    override fun invoke() {
        fragment.lastDisconnectDialog.updateAlignment(result.scanId, result.referredScanId)
    }

}
