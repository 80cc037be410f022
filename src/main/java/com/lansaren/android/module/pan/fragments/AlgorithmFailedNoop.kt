/*
 * Dialog handler whose invoke ignores the dialog, for buttons that need no extra action.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

object AlgorithmFailedNoop : Function1<RsUiCommon2ButtonBottomDialog, Unit> {
    override fun invoke(dialog: RsUiCommon2ButtonBottomDialog) {
    }
}
