/*
 * Enabled from creation, this callback turns every back press into the fragment's exit
 * confirmation dialog.
 */
package com.lansaren.android.module.pan.fragments

import androidx.activity.OnBackPressedCallback

class PhoneShootFragBackCallback(
    private val frag: PhoneShootFrag,
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        frag.showExitConfirmDialog()
    }
}
