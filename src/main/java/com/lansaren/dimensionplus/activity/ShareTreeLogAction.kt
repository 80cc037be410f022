/*
 * Calls ShareLogUtils.shareLog with the activity, then calls dismiss2 on the loading dialog once
 * that call returns.
 */
package com.lansaren.dimensionplus.activity

import com.lansaren.android.widget.CommonLoadingDialog
import com.lansaren.dimensionplus.utils.ShareLogUtils

class ShareTreeLogAction(
        private val activity: ReleaseDebugActivity,
        private val commonLoadingDialog: CommonLoadingDialog
) : () -> Unit {
    override fun invoke() {
        ShareLogUtils.shareLog(activity)
        commonLoadingDialog.dismiss2()
    }
}
