/*
 * Builds a new, already enabled back-press callback on each call; handling back finishes the
 * port's host activity.
 */
package com.lansaren.android.module.galois.fragments

import androidx.activity.OnBackPressedCallback

internal class BackToMainCallbackFactory(private val port: ShootFragPort) : () -> OnBackPressedCallback {
    override fun invoke(): OnBackPressedCallback {
        return object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                port.requireActivity().finish()
            }
        }
    }
}
