/*
 * Only dismisses the session, with no callback call.
 */
package com.lansaren.android.module.galois.vm

class ErrorTipFinishBrokenCancelAction(
    private val session: TarTransferTipVModel.Session
) : () -> Unit {

    override fun invoke() {
        session.dismiss()
    }
}
