/*
 * Selection callback that passes the original point control and the newly chosen one, in that
 * order, to invokeModifyControlPoint.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PointControlModel

internal class ModifyControlPointAction(private val shootViewModel: ShootViewModel,
                                        private val pointControlModel: PointControlModel) : (PointControlModel) -> Unit {
  override fun invoke(it: PointControlModel) {
    shootViewModel.invokeModifyControlPoint(pointControlModel, it)
  }
}
