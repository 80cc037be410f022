/*
 * Builds Retrofit service proxies and JSON request bodies for the SDK's HTTP calls. The three
 * createService overloads chain together. The first builds an SdkHttpHeader from the Application,
 * the second picks a test or production base URL from a flag, and the third applies timeouts and
 * the header interceptor to a SpecialRetrofitConfig.
 */
package com.ke.shadow.common.http

import android.app.Application
import com.ke.shadow.common.http.bean.HttpHeader
import com.ke.shadow.common.http.bean.SdkHttpHeader
import com.cydetec.common.utils.json.JsonTools
import com.cydetec.httpservice.RetrofitClient
import com.cydetec.httpservice.config.SpecialRetrofitConfig
import okhttp3.MediaType
import okhttp3.RequestBody

class SdkShadowApi {

    companion object {
        fun <T> createService(context: Application, serviceClass: Class<T>?, isTest: Boolean): T {
            return createService(context, serviceClass, SdkHttpHeader(context), isTest)
        }

        /**
         * isTest true selects the plain-HTTP test host; false selects the HTTPS production host.
         */
        fun <T> createService(context: Application, serviceClass: Class<T>?, header: HttpHeader, isTest: Boolean): T {
            val baseUrl = if (isTest) "http://test.api.example/" else "https://api.example/"
            return createService(context, serviceClass, header, baseUrl)
        }

        /**
         * Each call builds a new config and Retrofit instance, so services are not shared or
         * cached here. The connect, read and write timeouts are each set to 30000.
         */
        fun <T> createService(context: Application, serviceClass: Class<T>?, header: HttpHeader, url: String): T {
            val config = SpecialRetrofitConfig()
            config.baseUrl(url)
                .connectTimeout(30000L)
                .readTimeout(30000L)
                .writeTimeout(30000L)
                .addInterceptor(SdkHeaderInterceptor(header))
            return RetrofitClient.createRetrofit(config).create(serviceClass)
        }

        /**
         * Serializes the whole map with JsonTools and labels the body "application/json".
         */
        fun createRequestBody(paramBody: HashMap<String, Any?>): RequestBody {
            return RequestBody.create(MediaType.parse("application/json"), JsonTools.toJson(paramBody))
        }
    }

}
