/*
 * Supplies the host's identity and environment settings to the capture code. A subclass has to
 * provide userId, appId, appSecret and ticketProvider, and the rest have defaults: the default
 * channel, no user source, empty token and identity, sandbox and test off, https on and debug off.
 * userAgent is final and always returns an empty string.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep

@Keep
abstract class CaptureConfig {
    /**
     * 区分渠道
     */
    open fun appChannel(): String {
        return "default"
    }
    open fun userSource(): String? {
        return null
    }
    /**
     * userId
     */
    abstract fun userId(): String

    /**
     * AppId
     */
    abstract fun appId(): String

    /**
     * AppSecret
     */
    abstract fun appSecret(): String

    /**
     * token
     */
    open fun token(): String {
        return ""
    }

    /**
     * isSandbox
     */
    open fun sandbox(): Boolean {
        return false
    }

    /**
     * 测试环境
     */
    open fun test(): Boolean {
        return false
    }

    /**
     * 是否使用 https
     */
    open fun https(): Boolean {
        return true
    }

    /**
     * isDebug
     */
    open fun debug(): Boolean {
        return false
    }

    /**
    获取当前登陆用户信息
     */
    open fun identity(): String {
        return ""
    }

    /**
     * userAgent
     */
    fun userAgent(): String {

        return ""
    }

    /**
     * ticketProvider
     */
    abstract fun ticketProvider(): TicketProvider

}
