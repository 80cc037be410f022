/*
 * Links the section spinner to the port: a selection goes to the section view model, the manage
 * entry opens section management, and opening the popup dismisses the section guide.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.view.SectionSpinner

class SectionChooseListener(private val port: ShootFragPort) : SectionSpinner.SectionChooseCallback {
    override fun onSectionSelected(section: Int) {
        port.sectionVModel.selectSection(section)
    }

    override fun onManageClicked() {
        port.openSectionManage()
    }

    override fun onPopupShown() {
        super.onPopupShown()
        port.galoisShootGuideVModel.dismissSectionGuide()
    }
}
