/*
 * Click action that shows the point control selector for the captured point and passes a
 * ModifyControlPointAction, so the selection modifies that same point.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PointControlModel

internal class OpenSelectorForModifyAction(private val shootViewModel: ShootViewModel,
                                           private val pointControlModel: PointControlModel) : () -> Unit {
  override fun invoke() {
    shootViewModel.invokeShowPointControlSelector(
            pointControlModel,
            ModifyControlPointAction(shootViewModel, pointControlModel)
    )
  }
}
