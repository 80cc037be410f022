/*
 * Acts as a factory that builds a new loading dialog on every invoke, with the USB access prompt
 * string set as its message, so each caller gets its own instance.
 */
package com.lansaren.dimensionplus.offline

import android.content.Context
import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.R

/**
 * 离线导出选择弹窗使用的加载弹窗
 */
internal class OfflineChooseDialogLoadingDialog(private val context: Context) : () -> CommonLoadingDialog {
    override fun invoke(): CommonLoadingDialog {
        return CommonLoadingDialog(context).apply {
            setDesc(context.getString(R.string.usb_grant_access))
        }
    }
}
