/*
 * Confirm action for a notice dialog: it reports a cloud-damage dialog click with code 3, creates
 * a project, updates the fragment's location, then dismisses the dialog.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.widget.CommonNoticeDialog
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.module_device_manage.DeviceVModel

internal class InflateIconDeviceConfirm(private val fragment: ProjectCreateFragment) : (CommonNoticeDialog) -> Unit {
    override fun invoke(dialog: CommonNoticeDialog) {
        val wifiConnectResult = DeviceVModel.instance.getInUsedDevice().value
        val deviceId = wifiConnectResult?.deviceInfo?.scanResultModel?.deviceId ?: ""
        DigHelper.instance.reportCloudDamageDialogClick(deviceId, 3)
        // Project creation is skipped when no current device type exists, and the three trailing
        // arguments are passed as empty strings.
        currentDeviceTypeOf(fragment)?.let { DeviceTypeWrap ->
            createProjectFrom(fragment, DeviceTypeWrap, "", "", "")
        }
        updateLocationOf(fragment)
        dialog.dismiss2()
    }
}
