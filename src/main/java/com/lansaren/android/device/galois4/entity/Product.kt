/*
 * Gson-mapped product from AllProductIndex's map: its MaxIndex and the FileList of indexed files.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Product(
    @SerializedName("MaxIndex")
    val maxIndex:Int,
    @SerializedName("FileList")
    val fileList:List<File>
)
