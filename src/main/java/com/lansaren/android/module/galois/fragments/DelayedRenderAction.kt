/*
 * Schedules a DelayedRenderRunnable on the given view, to run 300 milliseconds later.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View

class DelayedRenderAction(
    private val view: View,
    private val port: ShootFragPort
) : () -> Unit {
    override fun invoke() {
        view.postDelayed(
            DelayedRenderRunnable(
                port
            ), 300
        )
    }
}
