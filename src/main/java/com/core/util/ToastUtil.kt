/*
 * Holds five color ints, each parsed once from a hex string when the object first loads.
 */
package com.core.util

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * 弹出框相关
 */
object ToastUtil {
    /**
     * Six-digit hex strings parse to fully opaque ARGB ints.
     */
    @ColorInt
    val colorWhite = Color.parseColor("#FFFFFF")

    @ColorInt
    val colorRed = Color.parseColor("#FD4C5B")

    @ColorInt
    val colorBlue = Color.parseColor("#2196F3")

    @ColorInt
    val colorGreen = Color.parseColor("#52BA97")

    @ColorInt
    val colorOrange = Color.parseColor("#FFA900")
}
