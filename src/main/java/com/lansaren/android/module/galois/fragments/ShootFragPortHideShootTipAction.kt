/*
 * Hides the shoot tip container, doing nothing when the fragment view or that container is
 * missing.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import android.view.ViewGroup
import com.lansaren.android.module.galois.R

class ShootFragPortHideShootTipAction(private val port: ShootFragPort) : () -> Unit {
    override fun invoke() {
        port.view?.findViewById<ViewGroup>(R.id.cv_shoot_tip)?.visibility = View.GONE
    }
}
