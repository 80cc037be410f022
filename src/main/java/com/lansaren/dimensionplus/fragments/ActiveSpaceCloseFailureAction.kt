/*
 * Handles a message-carrying callback by dismissing the loading dialog, marking the fragment's
 * function dialog as unchanged and active again, and showing the message as a short toast.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.android.utils.ToastUtil
import com.lansaren.dimensionplus.ui.LoadingDialog

class ActiveSpaceCloseFailureAction(
    private val loadingDialog: LoadingDialog,
    private val fragment: ProjectListFragment
) : (String) -> Unit {

    override fun invoke(message: String) {
        loadingDialog.dismiss()
        fragment.funcDialog?.setActiveUnchanged(true)
        fragment.funcDialog?.setActive(true)
        ToastUtil.showShortMessage(message)
    }
}
