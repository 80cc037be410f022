/*
 * Converts dp and sp to pixels with the system display metrics, which describe the whole screen
 * rather than any one context. Every Int dp form ends in dpToPx(Int), which adds 0.5 and
 * truncates: at density 2.625, 10 dp is 26.25 px and becomes 26. The Float forms keep the
 * fraction.
 */
@file:JvmName("DimensionKt")

package com.lansaren.android.utils

import android.content.res.Resources
import android.util.TypedValue
import android.view.View

/**
 * dp/sp to px with the system display metrics. Int forms round to the nearest pixel.
 */
private fun dpToPxFloat(dpValue: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, Resources.getSystem().displayMetrics)

fun dpToPx(dpValue: Float): Float = dpToPxFloat(dpValue)

fun dpToPx(dpValue: Int): Int = (dpToPxFloat(dpValue.toFloat()) + 0.5f).toInt()

/**
 * The JvmName keeps this extension's Java signature, a static method taking an int, apart from
 * dpToPx(Int).
 */
@JvmName("intDpToPx")
fun Int.dpToPx(): Int = dpToPx(this)

fun dp(dpValue: Int): Int = dpToPx(dpValue)

fun dpToPxInt(dpValue: Int): Int = dpToPx(dpValue)

/**
 * Renamed on the JVM for the same reason, to stay apart from dpToPxInt(Int).
 */
@JvmName("intDpToPxInt")
fun Int.dpToPxInt(): Int = dpToPx(this)

val Int.dp: Int
    get() = dpToPx(this)

fun dimensionPx(dpValue: Int): Int = dpToPx(dpValue)

val Int.dimensionPx: Int
    get() = dpToPx(this)

fun dpDimension(dpValue: Int): Int = dpToPx(dpValue)

fun dimensionOf(dpValue: Int): Int = dpToPx(dpValue)

fun dimensionDp(dpValue: Int): Int = dpToPx(dpValue)

fun Int.toDimensionPx(): Int = dpToPx(this)

fun Int.toDimensionInt(): Int = dpToPx(this)

fun Float.toDimensionFloat(): Float = dpToPxFloat(this)

fun spToPx(spValue: Int): Int = (TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP,
    spValue.toFloat(),
    Resources.getSystem().displayMetrics
) + 0.5f).toInt()

/**
 * Click listener that drops repeat taps within SafeClickListener's interval.
 */
fun View.setSafeClickListener(block: (View) -> Unit) {
    // Each call installs a new listener, replacing any earlier click listener on the view.
    setOnClickListener(object : SafeClickListener() {
        override fun onSafeClick(v: View) {
            block(v)
        }
    })
}
