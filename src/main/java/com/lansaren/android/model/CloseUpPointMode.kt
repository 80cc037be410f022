/*
 * One close-up point read from JSON: its index, timestamp, optional position and Euler angles,
 * image name and resize scale, with both nested types serializable alongside it.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CloseUpPointMode(
    @SerializedName("index") val index: Int,
    @SerializedName("timestamp") val timeStamp: Long = 0,
    @SerializedName("position") val position: CloseUpPointPosition? = null,
    @SerializedName("img_name") val img_name: String? = null,
    @SerializedName("euler") val euler: CloseUpPointEuler? = null,
    @SerializedName("resize_scale") val resize_scale: Float? = 0f
) : Serializable
