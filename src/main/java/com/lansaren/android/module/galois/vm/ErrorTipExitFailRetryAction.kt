/*
 * Asks the session to retry the download without dismissing it.
 */
package com.lansaren.android.module.galois.vm

class ErrorTipExitFailRetryAction(
    private val session: TarTransferTipVModel.Session
) : () -> Unit {

    override fun invoke() {
        session.retryDownload()
    }
}
