/*
 * Supplies UsbCore as a no-argument function, so getInstance runs only when the function is
 * invoked.
 */
package com.lansaren.dimensionplus.offline

import android.content.Context

/**
 * 离线导出选择弹窗使用的 UsbCore 实例
 */
internal class OfflineChooseDialogUsbCore(private val context: Context) : () -> UsbCore {
    override fun invoke(): UsbCore = UsbCore.getInstance(context)
}
