/*
 * Stateless handler that closes whichever transfer-progress dialog it receives and does nothing
 * else.
 */
package com.lansaren.android.capture.base.fragments

import com.lansaren.android.ui.dialog.RsUiTransferProgressBottomDialog

internal object DismissTransferDialog : Function1<RsUiTransferProgressBottomDialog, Unit> {
    override operator fun invoke(it: RsUiTransferProgressBottomDialog) {
        it.dismiss3()
    }
}
