/*
 * Retrofit interface that sends a GET to a full URL supplied by the caller and returns the raw
 * body wrapped in HttpCall.
 */
package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.network.adapter.calladapter.HttpCall

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Url

interface Api {
    @GET
    fun downloadFile(@Url url: String): HttpCall<ResponseBody>
}
