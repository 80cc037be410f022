/*
 * Singleton that sets only the cancel label, read through RsBase.application, so it needs no view
 * model.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.ellario.android.viewmodel.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.structure.viewmodel.model.ButtonModel

object PointControlCancelButton  : (ButtonModel) -> Unit {
	override fun invoke(it:ButtonModel) {
		it.text= RsBase.application.getString(R.string.rs_text_cancel)
	}
}
