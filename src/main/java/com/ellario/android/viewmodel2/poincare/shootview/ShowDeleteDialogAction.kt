/*
 * Click action that has the view model's self show a common dialog built by
 * DeletePointControlDialogConfig, so deletion waits for confirmation.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.PointControlModel

internal class ShowDeleteDialogAction(private val shootViewModel: ShootViewModel,
                                      private val pointControlModel: PointControlModel) : () -> Unit {
  override fun invoke() {
    shootViewModel.self.showCommonDialog(DeletePointControlDialogConfig(shootViewModel, pointControlModel))
  }
}
