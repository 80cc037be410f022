/*
 * Labels the confirm button and attaches a HandleIntentConfirmClick for the given intent, which
 * that click casts to ShootViewIntent.DeleteCloseUp.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel.R
import com.lansaren.android.structure.viewmodel.model.ButtonModel

class HandleIntentConfirmButton(private val shootViewModel:ShootViewModel,private val intent:ShootViewIntent) : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text=shootViewModel.getString2(R.string.rs_text_confirm)
		it.onClick=HandleIntentConfirmClick(shootViewModel,intent)
	}
}
