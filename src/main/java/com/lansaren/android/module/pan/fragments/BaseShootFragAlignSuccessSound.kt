/*
 * Plays the raw align_success sound using the fragment's context; requireContext throws if the
 * fragment is not attached.
 */
package com.lansaren.android.module.pan.fragments

import com.lansaren.android.module.pan.R
import com.lansaren.android.utils.MediaHelper

internal class BaseShootFragAlignSuccessSound(
    private val frag: BaseShootFrag
) : () -> Unit {
    override fun invoke() {
        MediaHelper.playRawResource(frag.requireContext(), R.raw.align_success)
    }
}
