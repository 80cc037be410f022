/*
 * Handles back presses by popping the activity's back stack, and cancels the shoot only when there
 * was nothing to pop. The callback is enabled from construction.
 */
package com.lansaren.android.module.pan.fragments

import androidx.activity.OnBackPressedCallback

class BackPressedCallback(
    private val frag: PanShootFrag
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (!frag.requireActivity().supportFragmentManager.popBackStackImmediate()) {
            frag.panDeviceVModel.cancelShoot()
        }
    }
}
