/*
 * Each call returns a new empty ConstraintSet, so callers never share one.
 */
package com.lansaren.android.module.pan.fragments

import androidx.constraintlayout.widget.ConstraintSet

internal val baseConstraintSetFactory = {
    ConstraintSet()
}
