/*
 * Configures the modify button of a point control dialog. Its click opens the point control
 * selector, and the point picked there is applied to the captured point through
 * ModifyControlPointAction.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.base.RsBase
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.structure.viewmodel.model.ButtonModel
import com.ellario.android.viewmodel.R

internal class ModifyButtonConfig(private val shootViewModel: ShootViewModel,
                                  private val pointControlModel: PointControlModel)
  : (ButtonModel) -> Unit {

  override fun invoke(it: ButtonModel) {
    it.text = RsBase.application.getString(R.string.rs_text_poincare_modify_number)
    it.onClick = OpenSelectorForModifyAction(shootViewModel, pointControlModel)
  }

}
