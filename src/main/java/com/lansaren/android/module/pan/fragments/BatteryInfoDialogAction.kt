/*
 * Dismisses the battery info dialog it was given each time it is invoked.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.views.BatteryInfoDialog

internal class BatteryInfoDialogAction(
    private val dialog: BatteryInfoDialog
) : () -> Unit {
    
    override fun invoke() {
        dialog.dismiss()
    }
}
