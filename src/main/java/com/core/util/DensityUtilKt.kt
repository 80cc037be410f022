/*
 * Converts a dp value of any Number type to whole pixels using the system display density.
 */
@file:JvmName("DensityUtilKt")
package com.core.util

import android.content.res.Resources

/**
 * dp转换为px
 */
fun Number.dpToPx(): Int {
    val scale = Resources.getSystem().displayMetrics.density
    // Adding 0.5 before truncating rounds to nearest, so 10 at density 2.75 gives 27.5 + 0.5,
    // which truncates to 28.
    return (this.toFloat() * scale + 0.5).toInt()
}
