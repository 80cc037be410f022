/*
 * No-argument callback that forwards each call to the render view model's
 * handleRenderViewCallback.
 */
package com.lansaren.android.capture.base.fragments

internal class RenderViewModelCallback(private val renderFragment: RenderFragmentForFlutter) : () -> Unit {
    override fun invoke() {
        renderFragment.readRenderViewModel().handleRenderViewCallback()
    }
}
