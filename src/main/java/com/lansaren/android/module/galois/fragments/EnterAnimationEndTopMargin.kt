/*
 * Callback that sets the top view's top margin to 12 dp in pixels and reassigns the params. It
 * runs finish only after that layout change.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import android.view.ViewGroup
import com.lansaren.android.dpToPxInt

private class EnterAnimationEndTopMargin(
    private val layoutParams: ViewGroup.MarginLayoutParams,
    private val topView: View,
    private val finish: () -> Unit
) :
    () -> Unit {
    override fun invoke() {
        layoutParams.topMargin = 12.dpToPxInt()
        topView.layoutParams = layoutParams
        finish.invoke()
    }
}
