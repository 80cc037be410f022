/*
 * Performs blocking HTTP GETs through one lazily created OkHttp client and returns the raw
 * Response, which the caller must close.
 */
package com.lansaren.android.module.device.osc

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import retrofit2.http.Url

object DownloadApi {
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient()
    }

    fun fetch(@Url url: String): Response {
        val request = Request.Builder().url(url).build()
        return okHttpClient.newCall(request).execute()
    }
}
