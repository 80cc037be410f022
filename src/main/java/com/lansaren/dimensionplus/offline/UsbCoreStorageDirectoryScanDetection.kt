/*
 * Wraps UsbCore.scanStorageDirectory as a no-argument function, returning the scanned path or
 * null.
 */
package com.lansaren.dimensionplus.offline

/**
 * USB 挂载路径检测方式：scanStorageDirectory
 */
internal class UsbCoreStorageDirectoryScanDetection(private val receiver: UsbCore) : () -> String? {
    override fun invoke(): String? = receiver.scanStorageDirectory()
}
