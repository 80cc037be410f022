/*
 * Listener interface through which updated PoincareDeviceInfo snapshots are delivered.
 */
package com.lansaren.module_device_manage.poincare

interface DeviceInfoUpdateCallback {
    fun onDeviceInfoUpdated(deviceInfo: PoincareDeviceInfo)
}
