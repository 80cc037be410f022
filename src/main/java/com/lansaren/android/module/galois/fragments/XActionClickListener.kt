/*
 * Runs the port's runXAction on click; the cast requires the clicked view to be a TopTextButton.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.view.TopTextButton
import com.lansaren.android.utils.SafeClickListener

class XActionClickListener(private val port: ShootFragPort) : SafeClickListener() {
    override fun onSafeClick(v: View) {
        val btn = v as TopTextButton
        port.runXAction()
    }
}
