/*
 * Wraps UsbCore.getStorageManagerPath as a no-argument function, passing through its nullable path
 * result.
 */
package com.lansaren.dimensionplus.offline

/**
 * USB 挂载路径检测方式：getStorageManagerPath
 */
internal class UsbCoreStorageManagerPathDetection(private val receiver: UsbCore) : () -> String? {
    override fun invoke(): String? = receiver.findUsbPathViaStorageManager()
}
