/*
 * A shared action whose invoke does nothing and returns Unit.
 */
package com.lansaren.android.module.galois.vm

object ErrorTipDeviceMismatchNoop : () -> Unit {

    override fun invoke() = Unit
}
