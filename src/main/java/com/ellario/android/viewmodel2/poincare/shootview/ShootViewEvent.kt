/*
 * One-shot events that the shooting screen's view model sends to its view: device info, snack
 * bars, connect, close-up and passive-connect dialogs, and exit. Data classes carry payloads,
 * while objects are singletons with no payload.
 */
package com.ellario.android.viewmodel2.poincare.shootview

import com.lansaren.android.model.DeviceCloseupModel
import com.lansaren.android.structure.viewmodel.BaseViewEvent
import com.lansaren.android.structure.viewmodel.model.SnackBarModel
import com.lansaren.module_device_manage.wifi.models.DeviceInfo

sealed class ShootViewEvent : BaseViewEvent() {
    data class ShowDeviceInfo(val capacity: Int, val storage: Float) : ShootViewEvent()
    /**
     * snackBarModel is a var, so the payload can be replaced after the event is created.
     */
    data class ShowSnackBar(var snackBarModel: SnackBarModel) : ShootViewEvent()
    object ShowDeviceConnectDialog : ShootViewEvent()
    data class ShowCloseUpDialog(val deviceCloseupModel: DeviceCloseupModel) : ShootViewEvent()
    data class ShowPassiveConnectDialog(val deviceInfo: DeviceInfo) : ShootViewEvent()
    object ExitShoot : ShootViewEvent()
}
