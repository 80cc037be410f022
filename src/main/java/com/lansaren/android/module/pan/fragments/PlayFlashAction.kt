/*
 * Plays the raw flash sound through MediaHelper using the fragment's context; requireContext
 * throws if the fragment is detached.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.R
import com.lansaren.android.utils.MediaHelper

class PlayFlashAction(
    private val frag: PanShootFrag
) : () -> Unit {
    override fun invoke() {
        MediaHelper.playRawResource(frag.requireContext(), R.raw.flash)
    }
}
