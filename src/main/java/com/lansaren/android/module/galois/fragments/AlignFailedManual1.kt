/*
 * Runs the wrapped manual-alignment callback each time it is invoked.
 */
package com.lansaren.android.module.galois.fragments

class AlignFailedManual1(private val doManualAlign: () -> Unit) : () -> Unit {
    override fun invoke() {
        doManualAlign()
    }

}
