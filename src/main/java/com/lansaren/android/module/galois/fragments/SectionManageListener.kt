/*
 * Passes section add and delete events from the dialog to sectionVModel as plain section values.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.SectionModel
import com.lansaren.android.widget.SectionManageDialog

/**
 * 单位管理
 */
class SectionManageListener(
    private val port: ShootFragPort
) : SectionManageDialog.FloorManageCallback {
    override fun onFloorsAdded(floors: List<SectionModel>) {
        // Adding is not guarded, so an empty list is still forwarded.
        port.sectionVModel.addSections(floors.map { it.section })
    }

    override fun onFloorsDeleted(floors: List<SectionModel>) {
        // An empty deletion makes no call to removeSections.
        if (floors.isEmpty()) {
            return
        }
        port.sectionVModel.removeSections(floors.map { it.section })
    }
}
