/*
 * Labels the close-up data sync button and attaches a HandleCloseupSyncClick that carries the same
 * count, so the click can report it.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel.R
import com.lansaren.android.structure.viewmodel.model.ButtonModel

class HandleCloseupSyncButton(
    private val shootViewModel:ShootViewModel,
    private val count:Int,
)  : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text=shootViewModel.getString2(R.string.rs_text_handle_closeup_data_sync_button)
		it.onClick=HandleCloseupSyncClick(shootViewModel,count)
	}
}
