/*
 * Holds one RTK location fix for a scan in a project, with its raw RtkLocationData; @Keep stops
 * code shrinking from removing or renaming it.
 */
package com.lansaren.android.module.rtk.bdxt.model

import androidx.annotation.Keep

@Keep
data class RtkLocationItem(
    val projectId: String,
    val scanId: String,
    var shootDevice: Int = 0,
    var shootDeviceSN: String = "",
    val calibration_coordinates: List<Double> = emptyList(),

    val longitude: Double,
    val latitude: Double,
    val altitude: Double,
    val fixType: Int,

    val originalData: RtkLocationData,
)
