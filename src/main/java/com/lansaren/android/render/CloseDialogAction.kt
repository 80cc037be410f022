/*
 * Dialog callback that only closes the given bottom dialog through dismiss3.
 */
package com.lansaren.android.render

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

internal object CloseDialogAction : (RsUiCommon2ButtonBottomDialog) -> Unit {
    override fun invoke(dialog: RsUiCommon2ButtonBottomDialog) {
        dialog.dismiss3()
    }
}
