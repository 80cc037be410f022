/*
 * Closes the dialog, then hands the stored scan id to onSkip, behaving the same as
 * DeviceDisconnectedSkipA.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog

class DeviceDisconnectedSkipB(
    private val onSkip: (String) -> Unit,
    private val scanId: String,
) : (RsUiCommonBottomDialog) -> Unit {

    override fun invoke(dialog: RsUiCommonBottomDialog) {
        dialog.dismiss()
        onSkip(scanId)
    }
}
