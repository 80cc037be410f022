/*
 * Immutable result mapping order_no, cashier_order_no and cashier_url onto the order number,
 * cashier order number and cashier URL.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CreateOrderResult(
    @SerializedName("order_no")
    val rsOrderNumber: String,
    @SerializedName("cashier_order_no")
    val cashierOrderNumber: String,
    @SerializedName("cashier_url")
    val cashierUrl: String,
)
