package com.lansaren.dimensionplus.net

import com.lansaren.android.base.RsBase
import com.lansaren.android.network.HttpExecutors
import com.lansaren.android.network.adapter.calladapter.HttpCallAdapterFactory
import com.lansaren.android.network.interceptor.HttpLoggingInterceptor
import okhttp3.Dispatcher
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Builds the Retrofit instances of the app backend. Every instance converts with Gson and accepts
 * HttpCall and Deferred return types; all but the "no host" ones send the common headers of
 * [NetWorkHeaderConfig].
 */
object RetrofitManager {

    private const val DEFAULT_CONNECT_TIMEOUT = 15L
    private const val DEFAULT_READ_TIMEOUT = 30L
    private const val DEFAULT_WRITE_TIMEOUT = 30L

    private val retrofitCache = ConcurrentHashMap<String, Retrofit>()

    /**
     * Token from the auth/access_token endpoint; cleared when a login starts.
     */
    @Volatile
    @JvmStatic
    var accessToken: String = ""

    /**
     * A new instance for [host] with the default timeouts.
     */
    @JvmStatic
    fun createDefaultRetrofit(host: String): Retrofit {
        return build(host, newClientBuilder(true).build())
    }

    /**
     * Like [createDefaultRetrofit] but without the common headers, for requests to other hosts
     * (full download urls) that must not receive the user's token.
     */
    @JvmStatic
    fun createDefaultRetrofitNoHost(host: String): Retrofit {
        return build(host, newClientBuilder(false).build())
    }

    /**
     * The shared default instance for [host], built on first use.
     */
    @JvmStatic
    fun getRetrofit(host: String): Retrofit {
        return retrofitCache.getOrPut(host) { createDefaultRetrofit(host) }
    }

    /**
     * A new instance whose connect timeout is [connectTimeout] and whose read and write timeouts
     * are [readTimeout], in seconds; 0 means no timeout.
     */
    @JvmStatic
    fun createRetrofitWithTimeouts(host: String, connectTimeout: Int, readTimeout: Int): Retrofit {
        val client = newClientBuilder(true)
            .connectTimeout(connectTimeout.toLong(), TimeUnit.SECONDS)
            .readTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
            .writeTimeout(readTimeout.toLong(), TimeUnit.SECONDS)
            .build()
        return build(host, client)
    }

    @JvmStatic
    fun createRetrofit(host: String, connectTimeout: Int, readTimeout: Int): Retrofit {
        return createRetrofitWithTimeouts(host, connectTimeout, readTimeout)
    }

    @JvmStatic
    fun clearAccessToken() {
        accessToken = ""
    }

    private fun build(host: String, client: OkHttpClient): Retrofit {
        return Retrofit.Builder()
            .baseUrl(if (host.endsWith("/")) host else "$host/")
            .client(client)
            .addCallAdapterFactory(HttpCallAdapterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun newClientBuilder(withHeaders: Boolean): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()
            .dispatcher(Dispatcher(HttpExecutors.executorService))
            .connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(TimeoutHeaderInterceptor())
        if (withHeaders) {
            builder.addInterceptor(NetWorkHeaderConfig.HeaderInterceptor())
        }
        if (RsBase.isDebug) {
            builder.addInterceptor(HttpLoggingInterceptor.create().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
        return builder
    }

    /**
     * Applies the CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT request headers (milliseconds)
     * that service methods may declare, and removes them from the request.
     */
    private class TimeoutHeaderInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            var next = chain
            request.header(CONNECT_TIMEOUT)?.toIntOrNull()?.let {
                next = next.withConnectTimeout(it, TimeUnit.MILLISECONDS)
            }
            request.header(READ_TIMEOUT)?.toIntOrNull()?.let {
                next = next.withReadTimeout(it, TimeUnit.MILLISECONDS)
            }
            request.header(WRITE_TIMEOUT)?.toIntOrNull()?.let {
                next = next.withWriteTimeout(it, TimeUnit.MILLISECONDS)
            }
            return next.proceed(
                request.newBuilder()
                    .removeHeader(CONNECT_TIMEOUT)
                    .removeHeader(READ_TIMEOUT)
                    .removeHeader(WRITE_TIMEOUT)
                    .build()
            )
        }

        companion object {
            const val CONNECT_TIMEOUT = "CONNECT_TIMEOUT"
            const val READ_TIMEOUT = "READ_TIMEOUT"
            const val WRITE_TIMEOUT = "WRITE_TIMEOUT"
        }
    }
}
