/*
 * Abstract factory whose subclasses decide which DeviceNetIService implementation is created.
 */
package com.lansaren.module_device_manage

abstract class ServerFactory {
    abstract fun createDeviceNetService(): DeviceNetIService
}
