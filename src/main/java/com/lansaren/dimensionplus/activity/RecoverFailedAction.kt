/*
 * Failure callback for the origin-data recovery: calls dismiss2 on the loading dialog, shows a
 * short failure toast and logs the exception message, which prints as null when absent.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.log.RsLog
import com.lansaren.android.utils.ToastUtil
import com.lansaren.android.widget.CommonLoadingDialog

class RecoverFailedAction(
        private val commonLoadingDialog: CommonLoadingDialog,
        private val exception: Exception
) : () -> Unit {
    override fun invoke() {
        commonLoadingDialog.dismiss2()
        ToastUtil.showShortMessage("操作失败")
        RsLog.logDefault("doRecoverOriginData1 操作失败 ${exception.message}")
    }
}
