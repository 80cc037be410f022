/*
 * Builds Retrofit instances per base URL, caches them, and exposes a lazily created ApiService for
 * one fixed host. getRetrofit reuses a cached instance when one is present. Otherwise it
 * configures OkHttp with a 10 s connect timeout, adds body-level logging only when RsBase reports
 * debug, and registers the call adapter and the Gson converter.
 */
package com.lansaren.android.device.poincare.utils

import com.lansaren.android.base.RsBase
import com.lansaren.android.network.adapter.calladapter.HttpCallAdapterFactory
import com.lansaren.android.network.interceptor.HttpLoggingInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object Okhttp {
    /**
     * Keyed by base URL; entries are never removed.
     */
    private val retrofitCache: MutableMap<String, Retrofit> = LinkedHashMap()
    /**
     * Built on first access, not when the object is initialized.
     */
    val apiService by lazy {
        Okhttp.getRetrofit("http://192.168.49.1/").create(ApiService::class.java)
    }

    private fun getRetrofit(baseUrl: String): Retrofit {
        var retrofit = retrofitCache[baseUrl]
        if (retrofit == null) {
            val okHttpClientBuilder =
                OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
            if (RsBase.getInstance().isDebug) {
                okHttpClientBuilder.addInterceptor(
                    HttpLoggingInterceptor.create()
                        .setFilters(
                            ArrayList(),
                            ArrayList()
                        )
                        .setLevel(HttpLoggingInterceptor.Level.BODY)
                )
            }
            val builder = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(
                    HttpCallAdapterFactory.create()
                )
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClientBuilder.build())
            // Makes Retrofit check every ApiService method when create is called, rather than on
            // first use.
            builder.validateEagerly(true)
            retrofit = builder.build()
            retrofitCache[baseUrl] = retrofit
        }
        return retrofit!!
    }
}
