/*
 * Dialog callback that does nothing but dismiss the dialog it is handed.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

object ShowAlignFailedDismissA : Function1<RsUiCommon2ButtonBottomDialog, Unit> {
    override fun invoke(it: RsUiCommon2ButtonBottomDialog) {
        it.dismiss()
    }
}
