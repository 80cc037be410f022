/*
 * Wraps UsbCore.getExternalStorageUsbPath as a no-argument function, passing through its nullable
 * path result.
 */
package com.lansaren.dimensionplus.offline

/**
 * USB 挂载路径检测方式：getExternalStorageUsbPath
 */
internal class UsbCoreExternalStorageUsbPathDetection(private val receiver: UsbCore) : () -> String? {
    override fun invoke(): String? = receiver.findExternalFilesDirUsbPath()
}
