/*
 * Click action that connects directly to the device name stored in the current project model.
 */
package com.ellario.android.viewmodel2.poincare.shootview

internal class ReconnectAction(private val shootViewModel: ShootViewModel) : () -> Unit {
  override fun invoke() {
    shootViewModel.invokeDirectConnect(shootViewModel.invokeGetProjectDataModel().projectModel.poincareDeviceName)
  }
}
