/*
 * Routes the system back press to the tv_cancel view's click handler, so pressing back behaves
 * like tapping cancel; the callback is created enabled.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import androidx.activity.OnBackPressedCallback
import com.lansaren.android.module.galois.R

class CancelBackPressedCallback(private val fragment : FloorAlignFragGalois) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.requireView().findViewById<View>(R.id.tv_cancel).callOnClick()
    }
}
