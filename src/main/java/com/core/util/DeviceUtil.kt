/*
 * Holds a shared, mutable two-slot array of Points, both initially null.
 */
package com.core.util

import android.graphics.Point

/**
 * 设备相关
 */
object DeviceUtil {
    var sizes = arrayOfNulls<Point>(2)
}
