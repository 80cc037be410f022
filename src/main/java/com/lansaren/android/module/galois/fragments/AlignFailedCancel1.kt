/*
 * Forwards invocation to the wrapped cancel callback, adding no logic.
 */
package com.lansaren.android.module.galois.fragments

class AlignFailedCancel1(private val doCancel: () -> Unit) : () -> Unit {

    override fun invoke() {
        doCancel()
    }
}
