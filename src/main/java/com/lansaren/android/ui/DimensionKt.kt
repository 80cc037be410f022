@file:JvmName("UiDimensionKt")

package com.lansaren.android.ui

import android.content.res.Resources
import android.util.TypedValue

/**
 * dp to px with the system display metrics.
 */
val Int.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    )

/**
 * dp to whole px, rounded to the nearest pixel.
 */
val Int.dpN: Int
    get() = (this.dp + 0.5f).toInt()

/**
 * dp to whole px, as dpN.
 */
fun dp(value: Int): Int = value.dpN
