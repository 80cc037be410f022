/*
 * Immutable request body whose three strings Gson writes under sku_id, source and client_type.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateOrderRequest(
    @SerializedName("sku_id")
    val skuId: String,
    @SerializedName("source")
    val source: String,
    @SerializedName("client_type")
    val clientType: String,
)
