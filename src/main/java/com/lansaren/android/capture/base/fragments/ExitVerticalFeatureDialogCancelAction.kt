/*
 * Dismisses the given two-button bottom dialog through dismiss3 when invoked, and does nothing
 * else.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

object ExitVerticalFeatureDialogCancelAction : (RsUiCommon2ButtonBottomDialog) -> Unit {
    override fun invoke(it: RsUiCommon2ButtonBottomDialog) {
        it.dismiss3()
    }
}
