/*
 * Reuses the finish button's own click handling by simulating a click on it.
 */
package com.lansaren.android.module.pan.fragments

import android.view.View
import com.lansaren.android.module.pan.R

/**
 * Clicks the finish button.
 */
class ShootClickFinishAction(private val frag: BaseShootFrag) : () -> Unit {
    override fun invoke() {
        // requireView throws when the fragment has no view, so invoke this only while the view
        // exists.
        frag.requireView().findViewById<View>(R.id.tv_finish).performClick()
    }
}
