/*
 * One page of OrderSugModel items with total, page and size counters.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class OrderSugList(
    val list: List<OrderSugModel>,
    val total: Int,
    val total_page: Int,
    val page: Int,
    val page_size: Int
)
