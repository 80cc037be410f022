/*
 * When the section-change dialog reports a change, saves the scan's new section index through the
 * section view model, keyed by the scan id.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.ScanModel
import com.lansaren.android.widget.SectionChangeDialog

class SectionFloorChangeCallback(private val port: ShootFragPort) :
    SectionChangeDialog.FloorChangeCallback {
    override fun onFloorChanged(scanModel: ScanModel) {
        port.sectionVModel.updateScanSection(scanModel.scanId, scanModel.sectionIndex)
    }
}
