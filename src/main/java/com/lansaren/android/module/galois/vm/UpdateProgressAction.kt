/*
 * Logs the captured progress under the view model's tag, then passes the same value to the
 * session's tip manager.
 */
package com.lansaren.android.module.galois.vm

import com.lansaren.android.log.RsLog

class UpdateProgressAction(
    private val progress: Float,
    private val session: TarTransferTipVModel.Session
) : () -> Unit {

    override fun invoke() {
        RsLog.logDefault(TarTransferTipVModel.TAG + " updateProgress $progress")
        session.tipManager.setProgress(progress)
    }
}
