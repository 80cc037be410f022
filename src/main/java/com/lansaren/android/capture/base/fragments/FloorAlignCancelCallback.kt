/*
 * Sends system back presses to the cancel button's click handler, so back and cancel share one
 * code path.
 */
package com.lansaren.android.capture.base.fragments

import android.view.View
import androidx.activity.OnBackPressedCallback
import com.lansaren.android.capture.base.R

internal class FloorAlignCancelCallback(private val frag: FloorAlignFrag) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        frag.findViewById<View>(R.id.tv_floorAlign_cancel).callOnClick()
    }
}
