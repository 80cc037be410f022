package com.lansaren.dimensionplus.event

import androidx.annotation.Keep

/**
 * @description IM未读消息数量
 */
@Keep
data class UnreadIMMsgEvent(
    val count: Int = 0,
    val latestMsg: String = ""
)
