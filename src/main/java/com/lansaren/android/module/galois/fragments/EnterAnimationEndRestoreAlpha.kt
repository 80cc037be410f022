/*
 * Callback that makes the animated view fully opaque again by setting alpha to 1.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View

private class EnterAnimationEndRestoreAlpha(
    private val animView: View
) :
    () -> Unit {
    override fun invoke() {
        animView.alpha = 1f
    }
}
