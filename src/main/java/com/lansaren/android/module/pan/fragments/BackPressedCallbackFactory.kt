/*
 * Creates a fresh BackPressedCallback for the given fragment each time it is invoked.
 */
package com.lansaren.android.module.pan.fragments

class BackPressedCallbackFactory(
    private val frag: PanShootFrag
) : () -> BackPressedCallback {
    override fun invoke(): BackPressedCallback {
        return BackPressedCallback(frag)
    }
}
