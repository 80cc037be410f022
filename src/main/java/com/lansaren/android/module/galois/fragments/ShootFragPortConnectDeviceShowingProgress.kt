/*
 * Starts a connection to the given device through the port's activity. It then switches the
 * shoot-fail dialog's button to a progress state with the connecting title and redraws the dialog.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.R
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.DeviceInfo

suspend fun connectDeviceShowingProgress(
    deviceInfo: DeviceInfo,
    port: ShootFragPort
) {
    DeviceVModel.connect(
        deviceInfo.deviceType,
        deviceInfo.scanResultModel,
        port.requireActivity()
    )
    port.shootFailDialog?.setButtonWithProgress(
        title = port.getString(R.string.rs_text_galois_connecting),
        true,
        buttonClick = connectingButtonNoopClick,
    )
    port.shootFailDialog?.refresh()
}
