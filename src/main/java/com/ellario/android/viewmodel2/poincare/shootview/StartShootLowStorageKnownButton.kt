package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel.R
import com.lansaren.android.structure.viewmodel.model.ButtonModel

class StartShootLowStorageKnownButton(private val shootViewModel:ShootViewModel)  : (ButtonModel) -> Unit {
	/**
	 * Same as StartShootKnownButton and StartShootLowBatteryKnownButton: only the label is set.
	 */
	override fun invoke(it:ButtonModel) {
		it.text=shootViewModel.getString2(R.string.rs_text_known)
	}
}
