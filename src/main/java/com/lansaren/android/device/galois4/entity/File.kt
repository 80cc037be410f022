/*
 * Gson-mapped entry of a Product's FileList, pairing a file name with its integer index.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class File(
    @SerializedName("Name")
    val name:String,
    @SerializedName("Index")
    val index:Int
)
