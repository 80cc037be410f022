/*
 * Tools-dialog callback that sets the shoot step to 4, then closes the dialog only when
 * showCloseup(true, SHOOT) on the shoot view model returns true.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.FromPage
import com.lansaren.android.module.galois.dialogs.ToolsDialog

internal class ShootFragPortCloseupCallback(
    private val port: ShootFragPort
) : (ToolsDialog) -> Unit{
    override fun invoke(p1: ToolsDialog) {
        port.commonShootVModel.setShootStep(4)
        if (port.shootVModel.showCloseup(true, FromPage.SHOOT)) {
            p1.dismiss()
        }
    }
}
