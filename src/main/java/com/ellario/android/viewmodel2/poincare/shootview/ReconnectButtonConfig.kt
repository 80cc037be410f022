/*
 * Labels a button with the localized reconnect text and binds its click to ReconnectAction, which
 * connects without reporting.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.ellario.android.viewmodel.R

internal class ReconnectButtonConfig(private val shootViewModel: ShootViewModel) : (ButtonModel) -> Unit {
  override fun invoke(it: ButtonModel) {
    it.text = shootViewModel.getString2(R.string.rs_text_re_connect)
    it.onClick = ReconnectAction(shootViewModel)
  }
}
