/*
 * Passes a ResetShootUiAction for this port to postWrapped instead of resetting directly.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.postWrapped

class ResetShootUiPostAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        postWrapped(ResetShootUiAction(port))
    }
}
