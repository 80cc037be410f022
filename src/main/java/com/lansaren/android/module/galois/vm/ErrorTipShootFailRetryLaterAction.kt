/*
 * Calls the callback's onCancel, then dismisses the session; no download is retried.
 */
package com.lansaren.android.module.galois.vm

class ErrorTipShootFailRetryLaterAction(
    private val session: TarTransferTipVModel.Session
) : () -> Unit {

    override fun invoke() {
        session.callback.onCancel()
        session.dismiss()
    }
}
