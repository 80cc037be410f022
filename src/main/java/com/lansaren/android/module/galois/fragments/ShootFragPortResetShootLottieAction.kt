/*
 * No-argument callback that only resets the iv_shoot GaloisShootLottie view, passing true, and
 * leaves the fragment's shoot state untouched.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.module.galois.R
import com.lansaren.android.module.galois.views.GaloisShootLottie

internal class ShootFragPortResetShootLottieAction(private val fragment: ShootFragPort) : () -> Unit {
    override fun invoke() {
        fragment.requireView().findViewById<GaloisShootLottie>(R.id.iv_shoot).reset(true)
    }

}
