/*
 * Factory that builds a new PoincareDeviceVModel on the moduleScope of DeviceVModel.instance,
 * reading that scope at call time.
 */
package com.lansaren.module_device_manage

import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel

/**
 * desc   : 庞加莱设备ViewModel，在 DeviceVModel创建
 *
 */
internal object DeviceVModelPoincareDeviceModelInit : () -> PoincareDeviceVModel {
    override fun invoke(): PoincareDeviceVModel =
        PoincareDeviceVModel(DeviceVModel.instance.moduleScope)
}
