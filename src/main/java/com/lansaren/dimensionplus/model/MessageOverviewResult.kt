/*
 * Summary of one message type: its title, content, icon, creation time as text and as a timestamp,
 * and unread count.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class MessageOverviewResult(
    val message_id: Long,
    val message_type: String,
    val title: String,
    val content: String,
    val icon: String,
    val create_time: String,
    val create_timestamp: Long,
    val unread_total: Int,
)
