/*
 * Suspending port extension that acts when the phone is on the camera's Wi-Fi, by either of two
 * checks. In that case it closes a connect dialog that is showing. If the device model then
 * reports a connected Galois device in SUCCESS state, it also shows a connected toast. Nothing
 * happens when the phone is not on camera Wi-Fi, there is no connect dialog, or the dialog is not
 * showing.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.model.DeviceType
import com.lansaren.android.module.galois.R
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.NetWorkUtilKotlin
import com.lansaren.android.utils.ToastUtil
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.wifi.models.State

internal suspend fun ShootFragPort.checkWifiConnected() {
    val wifiName = NetWorkUtilKotlin.getDirectWifiName()
    if (NetWorkUtil.isConnectedToCamera(requireActivity())
        || NetWorkUtilKotlin.isCameraWifi(wifiName)
    ) {
        connectDialog?.let { connectDialog ->
            if (connectDialog.isShowing2()) {
                connectDialog?.dismiss2()

                if (DeviceVModel.isConnected() &&
                    DeviceVModel.inUsedDevice.value?.deviceType == DeviceType.GALOIS &&
                    DeviceVModel.inUsedDevice.value?.state == State.SUCCESS) {
                    ToastUtil.showDialogToast(getString(R.string.rs_text_device_connect))
                }

            }
        }
    }
}
