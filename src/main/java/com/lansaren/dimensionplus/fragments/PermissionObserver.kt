/*
 * On a successful permission result, checks the in-use device against the first permission entry
 * with the same device type. If that entry is disabled, the device is disconnected and the first
 * enabled entry's type becomes the selected type. A failed result, no in-use device, a null list
 * or no matching entry changes nothing.
 */
package com.lansaren.dimensionplus.fragments

import androidx.lifecycle.Observer
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.ProjectPermissionResult
import com.lansaren.module_device_manage.DeviceVModel

internal class PermissionObserver : Observer<ProjectPermissionResult> {
    override fun onChanged(permissonResult: ProjectPermissionResult) {
        if (permissonResult.state == ProjectPermissionResult.State.SUCCESS) {
            // 如果当前连接的设备权限已经失效，则disconnect
            DeviceVModel.instance.getInUsedDevice().value?.let { inUsedConnectResult ->
                permissonResult.result?.let { permissions ->
                    permissions.firstOrNull { it.deviceType == inUsedConnectResult.deviceType }?.let {
                        if (!it.enabled) {
                            RsLog.logDefault("权限发生变化，断开连接 ${it.deviceType}")
                            DeviceVModel.instance.disconnect(inUsedConnectResult)
                            // If no permission is enabled, no device type is selected after the
                            // disconnect, so the disconnected type stays selected.
                            permissonResult.result?.firstOrNull { permission -> permission.enabled }?.let { permitted ->
                                DeviceVModel.instance.setSelectDeviceType(permitted.deviceType)
                            }
                        }
                    }
                }
            }
        }
    }
}
