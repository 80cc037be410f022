/*
 * Factory whose device network service is a DeviceModelService, a new instance on every call.
 */
package com.lansaren.dimensionplus

import com.lansaren.dimensionplus.device.DeviceModelService
import com.lansaren.module_device_manage.DeviceNetIService
import com.lansaren.module_device_manage.ServerFactory

class DeviceServerFactory : ServerFactory() {

    override fun createDeviceNetService(): DeviceNetIService {
        return DeviceModelService()
    }
}
