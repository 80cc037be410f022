/*
 * Passes the broken scan ids to the callback's onFocusScans, then dismisses the session.
 */
package com.lansaren.android.module.galois.vm

import com.lansaren.android.model.RsException

class ErrorTipExitBrokenDealAction(
    private val session: TarTransferTipVModel.Session,
    private val exception: RsException
) : () -> Unit {

    override fun invoke() {
        // The cast throws unless the given exception is a ScanBrokenException.
        session.callback.onFocusScans((exception as TarTransferTipVModel.ScanBrokenException).brokenScans)
        session.dismiss()
    }
}
