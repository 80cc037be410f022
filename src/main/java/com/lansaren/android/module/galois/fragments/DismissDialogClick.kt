/*
 * Click handler that only closes the dialog it belongs to.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.ui.dialog.RsUiCommon2ButtonBottomDialog

object DismissDialogClick : (RsUiCommon2ButtonBottomDialog) -> Unit {
    override fun invoke(dialog: RsUiCommon2ButtonBottomDialog) {
        dialog.dismiss3()
    }
}
