/*
 * Fills an error dialog config with the title and message from the shared Refs, plus a negative
 * action labeled actionText.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.CommonDialogModelConfig
import kotlin.jvm.internal.Ref

class ShowErrorDialogConfig(
    private val titleStr:Ref.ObjectRef<String>,
    private val descStr:Ref.ObjectRef<String>,
    private val actionText:String,
)  : (CommonDialogModelConfig) -> Unit {
	override fun invoke(it:CommonDialogModelConfig) {
		// The Refs are read when this runs, so values set on them after construction are the ones
		// shown.
		it.title=titleStr.element
		it.message=descStr.element
		it.negativeAction=ShowErrorDialogButton(actionText)
	}
}
