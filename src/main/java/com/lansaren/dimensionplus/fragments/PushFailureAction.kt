/*
 * Applies the same guarded dismiss as PushDismissAction, then logs the stored exception's message.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.dimensionplus.ui.LoadingDialog

class PushFailureAction(
    private val fragment: ProjectListFragment,
    private val loadingDialog: LoadingDialog,
    private val e: Exception
) : () -> Unit {

    override fun invoke() {
        if (fragment.isAdded && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
        // Runs even when the fragment is detached or the dialog is already hidden.
        RsLog.logDefault("点击项目通知消息跳转发生异常，e=" + e.message)
    }
}
