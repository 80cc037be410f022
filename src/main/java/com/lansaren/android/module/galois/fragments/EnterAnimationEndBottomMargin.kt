/*
 * Callback that sets the top view's bottom margin to 25 dp in pixels. It then reassigns the params
 * so the view lays out again with the new margin.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import android.view.ViewGroup
import com.lansaren.android.dpToPxInt

private class EnterAnimationEndBottomMargin(
    private val layoutParams: ViewGroup.MarginLayoutParams,
    private val topView: View
) :
    () -> Unit {
    override fun invoke() {
        layoutParams.bottomMargin = 25.dpToPxInt()
        topView.layoutParams = layoutParams
    }
}
