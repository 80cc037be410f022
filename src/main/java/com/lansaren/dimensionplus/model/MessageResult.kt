/*
 * One message for a user, with a read flag, type, source, platform, creation and modification
 * times as text and timestamps, and nested content.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class MessageResult(
    val user_id: Long,
    val message_id: Long,
    val read: Int,
    val source: String,
    val message_type: String,
    val platform: String,
    val create_time: String,
    val modify_time: String,
    val create_timestamp: Long,
    val modify_timestamp: Long,
    val content: MessageContent,
    val icon: String,
)
