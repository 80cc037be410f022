/*
 * Refills the section spinner with the project's sections that lie on the current floor, kept in
 * their original order. It builds a new filtered list and passes it to updateData.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.SectionModel
import com.lansaren.android.module.galois.R
import com.lansaren.android.view.SectionSpinner

internal class SectionSpinnerUpdater(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        port.findViewById<SectionSpinner>(R.id.view_section).apply {
            val sectionList = port.projectDataModel.sections
            updateData(ArrayList<SectionModel>().apply {
                sectionList.forEach { sectionModel ->
                    if (sectionModel.floor == port.projectDataModel.currentFloor())
                        add(sectionModel)
                }
            })
        }
    }
}
