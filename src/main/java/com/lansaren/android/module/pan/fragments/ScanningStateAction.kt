/*
 * Copies CaptureGlobal's current scanning flag into the device view model each time it runs.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.capture.CaptureGlobal

class ScanningStateAction(
    private val frag: PanShootFrag
) : () -> Unit {
    override fun invoke() {
        frag.panDeviceVModel.setScanning(CaptureGlobal.isScanning())
    }
}
