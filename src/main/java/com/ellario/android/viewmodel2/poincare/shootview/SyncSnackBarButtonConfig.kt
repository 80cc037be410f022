/*
 * Configures the snackbar button with the reconnect label, sets it disabled, and binds
 * ReconnectAndReportAction as its click, which also reports the reconnect.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.ellario.android.viewmodel.R

internal class SyncSnackBarButtonConfig(private val shootViewModel: ShootViewModel)
  : (ButtonModel) -> Unit {

  override fun invoke(it: ButtonModel) {
    it.text = shootViewModel.getString2(R.string.rs_text_re_connect)
    it.enabled = false
    it.onClick = ReconnectAndReportAction(shootViewModel)
  }
}
