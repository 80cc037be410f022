/*
 * Message overview entries together with an overall unread count.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class MessageOverviewListResult(
    val unread_total: Int,
    val list: List<MessageOverviewResult>,
)
