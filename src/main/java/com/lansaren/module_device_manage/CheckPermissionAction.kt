/*
 * Checks whether every device of a given type is calibrated, then hands the boolean to the
 * caller's block. The hand-off is wrapped in a PermissionResultNotifier and queued through
 * postWrapped rather than called directly.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.model.DeviceType
import com.lansaren.android.postWrapped

class CheckPermissionAction(
    private val deviceType: DeviceType,
    private val block: (Boolean) -> Unit
) : () -> Unit {
    override fun invoke() {
        val enable = CaptureGlobal.isAllDeviceCalibrated(deviceType)
        postWrapped(PermissionResultNotifier(block, enable))
    }
}
