/*
 * Roll, pitch and yaw angles read from JSON, Java-serializable so they can nest inside
 * CloseUpPointMode.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CloseUpPointEuler(
    @SerializedName("roll") val roll: Double? = 0.0,
    @SerializedName("pitch") val pitch: Double? = 0.0,
    @SerializedName("yaw") val yaw: Double? = 0.0
) : Serializable
