/*
 * Replaces whatever sits in the pagerContent container with a fresh PhoneShootSceneFragment, using
 * fades.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.phone.PhoneShootSceneFragment

class PhoneShootFragReloadShootScene(
    private val frag: PhoneShootFrag,
) : Function0<Unit> {
    override fun invoke() {
        // A new instance is created on every call; commit is asynchronous, so the swap happens on
        // a later main-thread pass.
        frag.childFragmentManager.beginTransaction().setCustomAnimations(
            android.R.anim.fade_in,
            android.R.anim.fade_out,
            android.R.anim.fade_in,
            android.R.anim.fade_out
        )
            .replace(R.id.pagerContent, PhoneShootSceneFragment(), "PhoneShootSceneFragment")
            .commit()
    }
}
