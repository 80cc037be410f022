/*
 * Fills in a dialog button so that clicking it shows the closeup-sync snack bar for the given
 * unsynced count.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.ButtonModel

class AcknowledgeSyncButton(private val shootViewModel: ShootViewModel, private val count: Int) :
    (ButtonModel) -> Unit {
    override fun invoke(button: ButtonModel) {
        button.text = "我知道了"
        button.onClick = CloseupSyncSnackBarAction(shootViewModel, count)
    }
}
