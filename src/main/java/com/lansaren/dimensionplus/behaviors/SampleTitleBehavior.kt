/*
 * Coordinator behavior that fades its view as a sibling AppBarLayout moves. The view's alpha
 * depends on how far the bar's y, minus the view's height, has moved from the first value seen.
 */
package com.lansaren.dimensionplus.behaviors

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

@Keep
class SampleTitleBehavior(context: Context?, set: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, set) {

    private var deltaY = 0f

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // The first call records the baseline, so alpha starts at 0. Example: with a baseline of
        // 200, a current value of 100 gives 0.5 and 0 gives 1. The abs keeps alpha positive when
        // the ratio goes above 1.
        if (deltaY == 0f)
            deltaY = (dependency.y - child.height)
        val alpha = 1 - (dependency.y - child.height) / deltaY
        child.alpha = abs(alpha.toDouble()).toFloat()

        return true
    }
}
