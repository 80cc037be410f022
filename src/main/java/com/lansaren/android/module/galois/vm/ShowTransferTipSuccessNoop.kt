/*
 * Do-nothing callable passed as the second argument to sendUpdateScans.
 */
package com.lansaren.android.module.galois.vm

internal object ShowTransferTipSuccessNoop : () -> Unit {
    override fun invoke() = Unit
}
