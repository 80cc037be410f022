/*
 * Carries the index, name and isTop/isisBottom flags of a floor to add.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class AddFloorParam(
    var floorIndex: Int,
    var floorName: String,
    var isTop: Boolean,
    var isisBottom: Boolean
)
