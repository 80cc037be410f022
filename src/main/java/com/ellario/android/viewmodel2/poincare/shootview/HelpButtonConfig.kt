/*
 * Labels a button with the localized help text and makes its click dispatch OpenHelp to the main
 * view model through OpenHelpAction.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.ellario.android.viewmodel.R

internal class HelpButtonConfig(private val shootViewModel: ShootViewModel) : (ButtonModel) -> Unit {
  override fun invoke(it: ButtonModel) {
    it.text = shootViewModel.getString2(R.string.rs_text_help)
    it.onClick = OpenHelpAction(shootViewModel)
  }
}
