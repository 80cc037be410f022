/*
 * Opens the section-change dialog for the selected scan, offering only the sections on the current
 * floor, and then reports the click to the render model.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.utils.SafeClickListener
import com.lansaren.android.view.TopTextButton
import com.lansaren.android.widget.SectionChangeDialog

class SectionChangeClickListener(private val port: ShootFragPort) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        val btn = v as TopTextButton
        // The dialog opens only when a scan is selected and the project model finds it, but the
        // click is reported below in every case.
        port.renderViewModel.selectedScanIdData().value?.let { scanId ->
            port.projectDataModelOf().findScanById(scanId)?.let { scan ->
                SectionChangeDialog(
                    port.requireContext()
                )
                    .setFloorChangeCallback(SectionFloorChangeCallback(port))
                    .setData(scan, port.projectDataModelOf().sections.filter { it.floor == port.projectDataModelOf().currentFloor })
                    .show2()
            }
        }
        port.renderViewModel.onSectionChangeClicked()
    }
}
