/*
 * Adds a fixed set of client-description headers to every outgoing OkHttp request, reading them
 * from the HttpHeader passed in at construction. Blank values are swapped for fixed fallbacks
 * before sending. The interceptor is registered by SdkShadowApi.createService.
 */
package com.ke.shadow.common.http

import com.ke.shadow.common.http.bean.HttpHeader
import okhttp3.Interceptor
import okhttp3.Response

class SdkHeaderInterceptor(val header: HttpHeader) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // addHeader appends rather than replaces, so a header the caller already set is sent
        // twice. Each ifBlank fallback fires on empty or whitespace text, so a deviceId of "" is
        // sent as "deviceId".
        val newRequest = request.newBuilder()
            .addHeader("Content-Type", "application/json; charset=utf-8")
            .addHeader("deviceId", header.deviceId.ifBlank { "deviceId" })
            .addHeader("platform", header.platform.ifBlank { "android" })
            .addHeader("cpuAbi", header.cpuAbi.ifBlank { "unknown" })
            .addHeader("channel", header.channel.ifBlank { "unknown" })
            .addHeader("osVersion", if (header.osVersion.isNullOrBlank()) "1.0" else header.osVersion.toString())
            .addHeader("appVersion", if (header.appVersion.isNotBlank()) header.appVersion else "1.0")
            .addHeader("innerVersion", header.innerVersion.ifBlank { "0" })
            .addHeader("packageName", header.packageName.ifBlank { "unknown" })
            .build()
        return chain.proceed(newRequest)
    }
}
