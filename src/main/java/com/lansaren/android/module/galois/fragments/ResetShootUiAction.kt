/*
 * Resets the port's shoot state, passing true to resetShootState.
 */
package com.lansaren.android.module.galois.fragments

class ResetShootUiAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        port.resetShootState(true)
    }
}
