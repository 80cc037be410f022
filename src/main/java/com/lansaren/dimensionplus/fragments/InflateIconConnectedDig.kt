/*
 * Reports a cloud-damage dialog click with code 2 for the in-use device's id, falling back to an
 * empty string.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.module_device_manage.DeviceVModel

internal val InflateIconConnectedDig: () -> Unit = {
    val wifiConnectResult = DeviceVModel.instance.getInUsedDevice().value
    val deviceId = wifiConnectResult?.deviceInfo?.scanResultModel?.deviceId ?: ""
    DigHelper.instance.reportCloudDamageDialogClick(deviceId, 2)
}
