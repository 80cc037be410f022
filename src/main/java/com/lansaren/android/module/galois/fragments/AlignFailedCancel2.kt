/*
 * Runs the wrapped cancel callback each time it is invoked.
 */
package com.lansaren.android.module.galois.fragments

class AlignFailedCancel2(private val doCancel: () -> Unit) : () -> Unit {
    override fun invoke() {
        doCancel()
    }

}
