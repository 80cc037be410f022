/*
 * Back-press handler that removes the web view fragment, found by its tag, and then unregisters
 * itself, so it acts on a single back press.
 */
package com.lansaren.dimensionplus.fragments

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

/**
 * WebViewFragment的返回事件
 */
class OpenUrlBackPressedCallback constructor(
    private val activity: FragmentActivity
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        val manager = activity.supportFragmentManager
        val f = manager.findFragmentByTag(WebViewFragment.fragmentTag)
        if (f != null) {
            manager.beginTransaction().remove(f).commit()
        }
        // This runs even when the fragment was already gone, so later back presses go to the next
        // handler.
        remove()
    }
}
