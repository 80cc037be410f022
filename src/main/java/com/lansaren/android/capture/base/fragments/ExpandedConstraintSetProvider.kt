/*
 * Returns a new, empty ConstraintSet on every call, with no constraints configured.
 */
package com.lansaren.android.capture.base.fragments

import androidx.constraintlayout.widget.ConstraintSet

object ExpandedConstraintSetProvider : () -> ConstraintSet {
    override operator fun invoke(): ConstraintSet {
        return ConstraintSet()

    }
}
