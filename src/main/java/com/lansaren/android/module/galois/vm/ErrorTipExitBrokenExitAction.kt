/*
 * Calls the callback's onExit first, then dismisses the session.
 */
package com.lansaren.android.module.galois.vm

class ErrorTipExitBrokenExitAction(
    private val session: TarTransferTipVModel.Session
) : () -> Unit {

    override fun invoke() {
        session.callback.onExit()
        session.dismiss()
    }
}
