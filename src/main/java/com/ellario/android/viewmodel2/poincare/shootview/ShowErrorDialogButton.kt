/*
 * Sets only the error dialog button's label to the text given at construction; no onClick is
 * attached.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.ButtonModel

class ShowErrorDialogButton(private val actionText:String)  : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text=actionText
	}
}
