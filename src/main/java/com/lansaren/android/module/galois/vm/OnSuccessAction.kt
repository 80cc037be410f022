/*
 * Switches the session's tip manager to its finishing state; nothing is dismissed.
 */
package com.lansaren.android.module.galois.vm

class OnSuccessAction(
    private val session: TarTransferTipVModel.Session
) : () -> Unit {

    override fun invoke() {
        session.tipManager.showFinishingState()
    }
}
