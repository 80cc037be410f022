/*
 * Client-description fields that SdkHeaderInterceptor turns into request headers. Subclasses
 * override them with real device values.
 */
package com.ke.shadow.common.http.bean

import java.io.Serializable

open class HttpHeader : Serializable {
    open var deviceId: String = "unknown"
    open var platform: String = "android"
    open var cpuAbi: String = ""
    open var channel: String = "channel"
    /**
     * The only nullable field; the interceptor treats null the same as blank.
     */
    open var osVersion: String? = "1.0"
    open var appVersion: String = "1.0"
    open var innerVersion: String = "0"
    open var packageName: String = "unknown"
}
