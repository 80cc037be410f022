/*
 * Dialog callback whose only action is to dismiss the dialog passed in.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

object ShowAlignFailedDismissB : Function1<RsUiCommon2ButtonBottomDialog, Unit> {
    override fun invoke(it: RsUiCommon2ButtonBottomDialog) {
        it.dismiss()
    }
}
