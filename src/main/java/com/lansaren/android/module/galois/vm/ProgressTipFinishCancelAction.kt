/*
 * Restarts the session's missing downloads first, then dismisses the session; no callback is
 * called.
 */
package com.lansaren.android.module.galois.vm

class ProgressTipFinishCancelAction(
    private val session: TarTransferTipVModel.Session
) : () -> Unit {

    override fun invoke() {
        session.restartMissingDownloads()
        session.dismiss()
    }
}
