/*
 * X, y and z coordinates read from JSON, Java-serializable so they can nest inside
 * CloseUpPointMode.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CloseUpPointPosition(
    @SerializedName("x") val x: Double? = 0.0,
    @SerializedName("y") val y: Double? = 0.0,
    @SerializedName("z") val z: Double? = 0.0
) : Serializable
