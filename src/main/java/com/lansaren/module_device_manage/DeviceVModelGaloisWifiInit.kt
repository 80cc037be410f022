/*
 * Factory that builds a new GaloisWifiDeviceManagerImp on every call, with no arguments.
 */
package com.lansaren.module_device_manage

import com.lansaren.module_device_manage.wifi.GaloisWifiDeviceManagerImp

/**
 * desc   : 加利斯wifi管理类
 *
 */
internal object DeviceVModelGaloisWifiInit : () -> GaloisWifiDeviceManagerImp {
    override fun invoke(): GaloisWifiDeviceManagerImp = GaloisWifiDeviceManagerImp()
}
