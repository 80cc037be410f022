/*
 * Sets up the continue-shooting button. It starts enabled, but its enabled state follows
 * cancelEnable, which ExitShootCancelClick sets to false. Its click runs a DismissDialogAction
 * built on dialogIsShow.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import androidx.lifecycle.MutableLiveData
import com.ellario.android.viewmodel.R
import com.lansaren.android.structure.viewmodel.model.ButtonModel

class ExitShootContinueButton(
    private val shootViewModel:ShootViewModel,
    private val cancelEnable:MutableLiveData<Boolean>,
    private val dialogIsShow:MutableLiveData<Boolean>,
)  : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text=shootViewModel.getString2(R.string.rs_text_continue_shoot)
		it.enabledLiveData=cancelEnable
		it.enabled=true
		it.onClick=DismissDialogAction(dialogIsShow)
	}
}
