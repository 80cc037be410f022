/*
 * Callback that looks up layout_shoot_content2 through the port and sets it GONE, so it takes no
 * space.
 */
package com.lansaren.android.module.galois.fragments

import android.view.View
import com.lansaren.android.module.galois.R

private class HideShootContent2(
    private val port: ShootParentFragPort
) :
    () -> Unit {
    override fun invoke() {
        port.viewById(R.id.layout_shoot_content2).visibility = View.GONE
    }
}
