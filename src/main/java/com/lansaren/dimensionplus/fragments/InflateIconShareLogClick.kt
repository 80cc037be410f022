/*
 * Share-log action bound at construction to one notice dialog: it reports a cloud-damage dialog
 * click with code 1 for the in-use device id, or an empty one, shares the log through the
 * fragment's context, then dismisses that dialog.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.widget.CommonNoticeDialog
import com.lansaren.dimensionplus.utils.DigHelper
import com.lansaren.dimensionplus.utils.ShareLogUtils
import com.lansaren.module_device_manage.DeviceVModel

internal class InflateIconShareLogClick(private val fragment: ProjectCreateFragment, private val dialog: CommonNoticeDialog) : () -> Unit {
    override fun invoke() {
        val wifiConnectResult = DeviceVModel.instance.getInUsedDevice().value
        val deviceId = wifiConnectResult?.deviceInfo?.scanResultModel?.deviceId ?: ""
        DigHelper.instance.reportCloudDamageDialogClick(deviceId, 1)
        ShareLogUtils.shareLog(fragment.requireContext())
        dialog.dismiss2()
    }
}
