/*
 * Returns a separate empty ConstraintSet each time it is invoked, never a shared one.
 */
package com.lansaren.android.module.pan.fragments

import androidx.constraintlayout.widget.ConstraintSet

object ConstraintSet2Factory : () -> ConstraintSet {
    override fun invoke(): ConstraintSet {
        return ConstraintSet()
    }
}
