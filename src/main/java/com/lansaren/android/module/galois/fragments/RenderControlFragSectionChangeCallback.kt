/*
 * Forwards a section choice from the section change dialog to the fragment's section model,
 * passing the scan id and its section index.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.ScanModel
import com.lansaren.android.widget.SectionChangeDialog

internal class RenderControlFragSectionChangeCallback(
    private val fragment: RenderControlFrag
) : SectionChangeDialog.FloorChangeCallback {
    override fun onFloorChanged(scanModel: ScanModel) {
        RenderControlFrag.sectionVModelOf(fragment).let { vm ->
            vm.updateScanSection(scanModel.scanId, scanModel.sectionIndex)
        }
    }
}
