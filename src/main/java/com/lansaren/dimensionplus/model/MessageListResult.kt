/*
 * One page of messages, along with the totals, the page number and the page size.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class MessageListResult(
    val list: List<MessageResult>,
    val total: Int,
    val total_page: Int,
    val page: Int,
    val page_size: Int,
)
