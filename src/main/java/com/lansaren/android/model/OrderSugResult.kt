/*
 * Holds optional OrderSugModel data and an optional RsException, both null by default.
 */
package com.lansaren.android.model

data class OrderSugResult(var data: List<OrderSugModel>? = null, val exception: RsException? = null)
