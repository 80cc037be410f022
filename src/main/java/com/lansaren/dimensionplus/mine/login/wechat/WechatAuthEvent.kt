/*
 * Carries an authorization code and state, plus an integer error code and a nullable message.
 */
package com.lansaren.dimensionplus.mine.login.wechat

import androidx.annotation.Keep

@Keep
internal data class WechatAuthEvent(
    val code: String?,
    val state: String?,
    val errCode: Int,
    val errStr: String?
)
