/*
 * Brings the scene child fragment into view inside R.id.pagerContent with fade animations. If an
 * instance with its tag is already added, that instance is reused; otherwise a new one is added.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.R
import com.lansaren.android.module.pan.phone.PhoneShootSceneFragment

internal class PhoneShootFragShowSceneAction(private val frag: PhoneShootFrag) : Function0<Unit> {
    override fun invoke() {
        val currentFragment = frag.childFragmentManager.findFragmentByTag("PhoneShootSceneFragment")
        // The tag passed to add is the same one looked up here, so a later call shows the existing
        // fragment instead of adding a second one.
        if (currentFragment != null && currentFragment.isAdded) {
            frag.childFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .show(currentFragment)
                .commit()
        } else {
            frag.childFragmentManager
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
                .add(R.id.pagerContent, PhoneShootSceneFragment(), "PhoneShootSceneFragment")
                .commit()
        }
    }
}
