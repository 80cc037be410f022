/*
 * Describes a feature by id, type, floor index and nested lists of doubles called matrixs.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class FeatureModelFlutter(
    var id: String,
    var type: Int,
    var floorIndex: Int,
    var matrixs: List<List<Double>>
)
