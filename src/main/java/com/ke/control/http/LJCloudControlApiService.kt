/*
 * Retrofit service with one POST call; its response data maps each config key to a JSON object.
 */
package com.ke.control.http

import com.google.gson.JsonObject
import com.ke.shadow.common.http.bean.HttpResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import rx.Observable

interface LJCloudControlApiService {
    @POST("control/getControlConfig")
    fun getConfig(@Body param: RequestBody): Observable<HttpResponse<java.util.HashMap<String, JsonObject>>>
}
