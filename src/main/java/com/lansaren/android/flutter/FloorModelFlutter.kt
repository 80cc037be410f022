/*
 * Holds a floor's index and name, with hasScan false unless set.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class FloorModelFlutter(
    var floorIndex: Int,
    var floorName: String,
    var hasScan: Boolean = false
)
