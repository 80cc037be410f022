/*
 * Labels a button with the localized delete text and binds its click to DeletePointControlAction
 * for the captured point. DeletePointControlDialogConfig uses it as the button that actually
 * deletes after confirmation.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.RsBase
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.ellario.android.viewmodel.R

internal class DeletePointControlButtonConfig(private val shootViewModel: ShootViewModel,
                                              private val pointControlModel: PointControlModel) : (ButtonModel) -> Unit {

  override fun invoke(it: ButtonModel) {
    it.text = RsBase.application.getString(R.string.rs_text_delete)
    it.onClick = DeletePointControlAction(shootViewModel, pointControlModel)
  }
}
