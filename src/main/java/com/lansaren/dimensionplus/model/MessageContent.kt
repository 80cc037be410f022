/*
 * Holds one message's body, where only the project and device names may be null.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class MessageContent(
    val project_name: String?,
    val device_name: String?,
    val title: String,
    val content_preview: String,
    val message_scheme: MessageScheme
)
