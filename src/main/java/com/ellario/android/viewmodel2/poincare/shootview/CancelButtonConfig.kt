/*
 * Sets a button model's text to the localized cancel string and attaches no click handler.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.ellario.android.viewmodel.R

internal class CancelButtonConfig(val shootViewModel: ShootViewModel) : (ButtonModel) -> Unit {
  override fun invoke(it: ButtonModel) {
    it.text = shootViewModel.getString2(R.string.rs_text_cancel)
  }
}
