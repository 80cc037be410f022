/*
 * Forwards each touch event to the fragment tagged "BaseShootFlutterFrag" in the host activity.
 * The event is dropped if no such fragment exists, and a fragment that is not a BaseFragment makes
 * the cast throw.
 */
package com.lansaren.android.capture.base.fragments

import android.view.MotionEvent
import com.lansaren.android.structure.activity.BaseFragment

internal class ForwardTouchToShootFragment(private val renderFragment: RenderFragmentForFlutter) : (MotionEvent) -> Unit {
    override fun invoke(event: MotionEvent) {
        renderFragment.requireActivity().supportFragmentManager.findFragmentByTag("BaseShootFlutterFrag")?.let { shootFragment ->
            (shootFragment as BaseFragment).onTouchEvent(event)
        }
    }
}
