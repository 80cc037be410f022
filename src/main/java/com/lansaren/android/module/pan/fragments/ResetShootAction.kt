/*
 * Puts shooting back to step 1, clears the shooting flag and blanks the hint text.
 */
package com.lansaren.android.module.pan.fragments

class ResetShootAction(private val frag: BaseShootFrag) : () -> Unit {
    override fun invoke() {
        frag.commonShootVModel.setShootStep(1)
        frag.commonShootVModel.setShooting(false)
        frag.showHint("")
    }
}
