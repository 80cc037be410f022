/*
 * Labels the restart-confirm button and, while doing so, copies the connection error's message
 * into the dialog config.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel.R
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.lansaren.android.structure.viewmodel.model.CommonDialogModelConfig

class PoincareConnectionMessageButton(
    private val shootViewModel:ShootViewModel,
    private val config:CommonDialogModelConfig,
    private val message:PoincareConnectionMessage,
)  : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text=shootViewModel.getString2(R.string.rs_text_restart_confirm)
		// The config message is written when the button is set up, not on click. Any message that
		// is not a ConnectionError makes the cast throw.
		config.message=(message as PoincareConnectionMessage.ConnectionError).rsException.msg.toString()
	}
}
