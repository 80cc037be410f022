/*
 * Builds one OkHttpClient and one Retrofit for a camera's base url and creates the OSC and util
 * service proxies from them. Service methods that return LiveData<ApiResponse<T>> go through the
 * private adapter factory, which extracts T and wraps the call in a LiveDataCallAdapter. Other
 * return types fall through to the coroutine adapter, and Gson converts bodies in both cases.
 */
package com.lansaren.android.module.device.osc.util

import androidx.lifecycle.LiveData
import com.lansaren.android.module.device.osc.api.ApiResponse
import com.lansaren.android.module.device.osc.api.OscService
import com.lansaren.android.module.device.osc.api.UtilService
import com.lansaren.dimensionplus.net.CoroutineCallAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for the OSC HTTP API of one 360 camera, bound to its base url (for example
 * "http://192.168.42.1/"). Commands come back as LiveData<ApiResponse<T>>, downloads as Deferred.
 */
class OscCameraRetrofit(baseUrl: String) {

    /**
     * Connecting gives up after 10 s, while each read or write may wait up to 60 s.
     */
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Retrofit asks call adapter factories in the order they were added. The LiveData factory
     * returns null for other types, so Deferred return types reach the coroutine adapter.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(LiveDataCallAdapterFactory())
        .addCallAdapterFactory(CoroutineCallAdapterFactory.create())
        .build()

    val oscService: OscService = retrofit.create(OscService::class.java)

    val utilService: UtilService = retrofit.create(UtilService::class.java)

    /**
     * Serves return types LiveData<ApiResponse<T>>: the call is enqueued when the LiveData first
     * becomes active and its result (or failure) is posted once.
     */
    private class LiveDataCallAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            if (getRawType(returnType) != LiveData::class.java) {
                return null
            }
            // For LiveData<ApiResponse<Foo>> this yields ApiResponse<Foo>; after both checks, Foo
            // becomes the body type that Gson must convert.
            val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
            require(getRawType(observableType) == ApiResponse::class.java) { "type must be ApiResponse" }
            require(observableType is ParameterizedType) { "ApiResponse must be parameterized" }
            val bodyType = getParameterUpperBound(0, observableType)
            // R is fixed to Any because the real type is only known at runtime; responseType
            // carries it to Retrofit.
            return LiveDataCallAdapter<Any>(bodyType, retrofit)
        }
    }

    private class LiveDataCallAdapter<R>(
        private val responseType: Type,
        private val retrofit: Retrofit
    ) : CallAdapter<R, LiveData<ApiResponse<R>>> {

        override fun responseType(): Type = responseType

        /**
         * Each service call gets its own LiveData and starts its request at most once. Later
         * observers receive the value already posted instead of causing a new request.
         */
        override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
            return object : LiveData<ApiResponse<R>>() {
                private val started = AtomicBoolean(false)

                override fun onActive() {
                    super.onActive()
                    if (started.compareAndSet(false, true)) {
                        call.enqueue(object : Callback<R> {
                            override fun onResponse(call: Call<R>, response: Response<R>) {
                                // ApiResponse.create turns the response, or the failure below,
                                // into the single value this LiveData ever holds.
                                postValue(ApiResponse.create(response, retrofit))
                            }

                            override fun onFailure(call: Call<R>, throwable: Throwable) {
                                postValue(ApiResponse.create(throwable))
                            }
                        })
                    }
                }
            }
        }
    }
}
