/*
 * Gson-mapped download description with scan, position, name, type and calibration strings and an
 * Index/MaxIndex pair.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DownloadPayload(
    @SerializedName("ScanID")
    val scanId:String,
    @SerializedName("Pos")
    val pos:String,
    @SerializedName("Name")
    val name:String,
    @SerializedName("Type")
    val type:String,
    @SerializedName("Calib")
    val calib:String,
    @SerializedName("Index")
    val index:Int,
    @SerializedName("MaxIndex")
    val maxIndex:Int
    ) {
    /**
     * Declared outside the constructor, so it never affects equals, hashCode, copy or toString.
     */
    var rawJson:String?=null
}
