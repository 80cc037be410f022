/*
 * When invoked, hides the fragment's progress display by calling updateProgressVisibility(false).
 */
package com.lansaren.android.module.pan.fragments

class HideHelpBubbleAction(private val frag: BaseShootFrag) : () -> Unit {
    
    override fun invoke() {
        frag.updateProgressVisibility(false)
    }
}
