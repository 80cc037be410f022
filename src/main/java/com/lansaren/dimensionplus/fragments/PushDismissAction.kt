/*
 * Dismisses the loading dialog only while the fragment is still added and the dialog is showing;
 * otherwise it does nothing.
 */
package com.lansaren.dimensionplus.fragments

import com.lansaren.dimensionplus.ui.LoadingDialog

class PushDismissAction(
    private val fragment: ProjectListFragment,
    private val loadingDialog: LoadingDialog
) : () -> Unit {

    override fun invoke() {
        if (fragment.isAdded && loadingDialog.isShowing) {
            loadingDialog.dismiss()
        }
    }
}
