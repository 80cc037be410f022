/*
 * Sets only the cancel label on the intent dialog's button and attaches no onClick.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel.R
import com.lansaren.android.structure.viewmodel.model.ButtonModel

class HandleIntentCancelButton(private val shootViewModel:ShootViewModel) : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text=shootViewModel.getString2(R.string.rs_cancel)
	}
}
