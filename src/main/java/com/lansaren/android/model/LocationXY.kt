/*
 * Longitude and latitude pair, with longitude first.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class LocationXY(
    val lng: Double,
    val lat: Double
)
