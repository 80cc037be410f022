/*
 * No-argument callback that resets the GaloisShootLottie view with id iv_shoot, passing true, and
 * then calls the fragment's resetShootState(true).
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.views.GaloisShootLottie

internal class ShootFragPortResetShootAction(private val fragment: ShootFragPort) : () -> Unit {
    override fun invoke() {
        fragment.requireView().findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(true)
        fragment.resetShootState(true)
    }

}
