/*
 * Dialog callback that does nothing with the dialog it receives.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

object ShowAlignFailedNoop : Function1<RsUiCommon2ButtonBottomDialog, Unit> {
    override fun invoke(it: RsUiCommon2ButtonBottomDialog) {
    }
}
