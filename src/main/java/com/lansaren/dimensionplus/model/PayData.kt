/*
 * Wraps a single order id read from the JSON key orderId.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PayData(@SerializedName("orderId") val orderId: String)
