/*
 * Holds shared point-cloud constants: a 2D origin, a unit scale and a maximum range.
 */
package com.lansaren.android.render.utils

internal object PointCloudUtils {
    val zeroPoint = floatArrayOf(0f, 0f)
    val unitScale = 1.0f
    val maxRange = 10000.0f
}
