/*
 * Gson fills the nullable north_rad; absent keys leave it null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SpaceDirection(
    @SerializedName("north_rad") var north_rad: Double?
)
