/*
 * Result of an order query, with Gson mapping the order number, numeric order status, status text
 * and numeric pay status onto Kotlin names.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class QueryOrderResult(
    @SerializedName("order_no") val rsOrderNumber: String,
    @SerializedName("order_status") val status: Int,
    @SerializedName("order_status_str") val message: String,
    @SerializedName("pay_status") val payStatus: Int
)
