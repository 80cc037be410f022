/*
 * Streams a GET from any caller-supplied URL as an unbuffered body, which the caller must close.
 */
package com.lansaren.android.module.device.osc.api

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface UtilService {
    @Streaming
    @GET
    fun download(@Url url: String): Deferred<ResponseBody>
}
