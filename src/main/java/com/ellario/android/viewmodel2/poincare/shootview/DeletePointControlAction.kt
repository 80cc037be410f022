/*
 * Click action that deletes the captured point control through invokeDeletePointControl, with no
 * confirmation step of its own.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PointControlModel

internal class DeletePointControlAction(private val shootViewModel: ShootViewModel,
                                        private val pointControlModel: PointControlModel) : () -> Unit {

  override fun invoke() {
    shootViewModel.invokeDeletePointControl(pointControlModel)
  }

}
