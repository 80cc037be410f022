/*
 * Callback that, when invoked, calls dismiss2 on the loading dialog it was built with.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.widget.CommonLoadingDialog

class CloseLoadingAction(private val commonLoadingDialog: CommonLoadingDialog) : () -> Unit {
    override fun invoke() {
        commonLoadingDialog.dismiss2()
    }
}
