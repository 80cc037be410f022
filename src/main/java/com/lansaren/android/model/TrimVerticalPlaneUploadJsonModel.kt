/*
 * Describes one vertical trim plane for JSON upload by its center, half_size, three axis lists and
 * delete_direction. Every field is a float list that stays null until assigned.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class TrimVerticalPlaneUploadJsonModel : Serializable {
    @SerializedName("half_size")
    var half_size: List<Float>? = null

    @SerializedName("x_axis")
    var x_axis: List<Float>? = null

    @SerializedName("y_axis")
    var y_axis: List<Float>? = null

    @SerializedName("z_axis")
    var z_axis: List<Float>? = null

    @SerializedName("center")
    var center: List<Float>? = null

    @SerializedName("delete_direction")
    var delete_direction: List<Float>? = null

}
