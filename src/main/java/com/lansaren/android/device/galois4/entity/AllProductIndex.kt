/*
 * Gson-mapped product index: a Finished flag plus products keyed by string under "Product".
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class AllProductIndex(
    @SerializedName("Finished")
    val finished:Boolean,
    @SerializedName("Product")
    val map: HashMap<String, Product>
)
