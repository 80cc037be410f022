/*
 * A single shared reboot callback whose invoke ignores the module error, so reboot results trigger
 * nothing.
 */
package com.lansaren.module_device_manage.poincare

import com.lansaren.android.module.ModuleException

/**
 * 重启设备Api回调 [rebootDevice]
 */
object RebootDeviceCallback : (ModuleException?) -> Unit {

    override fun invoke(error: ModuleException?) {

    }
}
