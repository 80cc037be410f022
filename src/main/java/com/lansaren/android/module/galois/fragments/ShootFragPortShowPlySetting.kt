/*
 * Makes the ply-setting layout visible and never hides it. requireView throws if the fragment has
 * no view yet.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.module.galois.R

internal class ShootFragPortShowPlySetting(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        port.requireView().findViewById<View>(R.id.layout_ply_setting).visibility = View.VISIBLE
    }
}
