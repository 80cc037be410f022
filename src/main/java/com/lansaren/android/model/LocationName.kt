/*
 * Place name with its coordinates and an address split from province down to street number.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class LocationName (
    val name: String,
    val location: LocationXY,
    val province: String,
    val city: String,
    val district: String,
    val street: String,
    val street_number: String
)
