/*
 * Wraps UsbCore.getLegacyUsbPath as a no-argument function returning a path or null.
 */
package com.lansaren.dimensionplus.offline

/**
 * USB 挂载路径检测方式：getLegacyUsbPath
 */
internal class UsbCoreLegacyUsbPathDetection(private val receiver: UsbCore) : () -> String? {
    override fun invoke(): String? = receiver.findUsbPathByLegacyPaths()
}
