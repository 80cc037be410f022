/*
 * Fills in the dialog's negative button with the skip label and a SkipSyncAction click handler.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.ButtonModel

class SkipSyncButton(private val shootViewModel: ShootViewModel) : (ButtonModel) -> Unit {
    override fun invoke(button: ButtonModel) {
        button.text = "跳过"
        button.onClick = SkipSyncAction(shootViewModel)
    }
}
