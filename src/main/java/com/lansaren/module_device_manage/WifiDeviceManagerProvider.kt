/*
 * Supplies WifiDeviceManagerImp instances built from RsBase.getApplication(). Every call creates a
 * new instance, so callers must keep one to share it.
 */
package com.lansaren.module_device_manage

import com.lansaren.android.base.RsBase
import com.lansaren.module_device_manage.wifi.WifiDeviceManagerImp

object WifiDeviceManagerProvider: () -> WifiDeviceManagerImp {
    override fun invoke(): WifiDeviceManagerImp {
        return WifiDeviceManagerImp(RsBase.getApplication())
    }
}
