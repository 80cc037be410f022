/*
 * Labels a select button with the localized confirm text and makes its selection resolve the
 * chosen entry to a point control model before calling the supplied callback.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.model.SelectButtonModel
import com.lansaren.android.structure.viewmodel.model.SelectorData
import com.ellario.android.viewmodel.R

internal class ConfirmSelectButtonConfig(private val shootViewModel: ShootViewModel,
                                         private val onSelectPointControlModel: (PointControlModel) -> Unit) : (SelectButtonModel<SelectorData>) -> Unit {
  override fun invoke(it: SelectButtonModel<SelectorData>) {
    it.text = shootViewModel.getString2(R.string.rs_text_confirm)
    // The callback gets the matching PointControlModel, not the raw SelectorData.
    it.onSelect = SelectPointControlAction(onSelectPointControlModel, shootViewModel)
  }
}
