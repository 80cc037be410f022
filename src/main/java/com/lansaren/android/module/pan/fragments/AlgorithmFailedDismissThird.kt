/*
 * Singleton dialog handler that dismisses the given bottom dialog through dismiss3.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

object AlgorithmFailedDismissThird :
    Function1<RsUiCommon2ButtonBottomDialog, Unit> {
    override fun invoke(dialog: RsUiCommon2ButtonBottomDialog) {
        dialog.dismiss3()
    }
}
