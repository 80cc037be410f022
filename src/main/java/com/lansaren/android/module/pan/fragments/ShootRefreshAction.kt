/*
 * Moves shooting to step 2 before redrawing the fragment's layout.
 */
package com.lansaren.android.module.pan.fragments

class ShootRefreshAction(private val frag: BaseShootFrag) : () -> Unit {
    override fun invoke() {
        frag.commonShootVModel.setShootStep(2)
        frag.refreshLayout()
    }
}
