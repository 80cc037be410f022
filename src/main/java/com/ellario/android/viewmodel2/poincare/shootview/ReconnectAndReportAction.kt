/*
 * Reconnects to the project's device like ReconnectAction, then reports onPoincareReconnect with
 * an empty JSON object.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import org.json.JSONObject

internal class ReconnectAndReportAction(private val shootViewModel: ShootViewModel) : () -> Unit {
  override fun invoke() {
    shootViewModel.invokeDirectConnect(shootViewModel.invokeGetProjectDataModel().projectModel.poincareDeviceName)
    shootViewModel.invokeReportAction("onPoincareReconnect", JSONObject())
  }
}
