/*
 * Lets Retrofit service methods return a kotlinx Deferred. get checks a method's return type and
 * picks one of two adapters. Each adapter enqueues the call and completes a CompletableDeferred
 * from the callback. For Deferred<Response<Foo>>, ResponseCallAdapter completes with the whole
 * Response whatever its status. For any other Deferred<Foo>, BodyCallAdapter completes with the
 * body or fails on a non-2xx status. In both, cancelling the Deferred cancels the HTTP call.
 */
package com.lansaren.dimensionplus.net

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

internal class CoroutineCallAdapterFactory private constructor() : CallAdapter.Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null tells Retrofit this factory cannot handle the type, so Retrofit tries the
        // next registered factory.
        if (Deferred::class.java != getRawType(returnType)) {
            return null
        }
        if (returnType !is ParameterizedType) {
            throw IllegalStateException(
                "Deferred return type must be parameterized "
                        + "as Deferred<Foo> or Deferred<out Foo>"
            )
        }
        // Reads the upper bound of the first type argument, so Deferred<out Foo> and Deferred<Foo>
        // both yield Foo.
        val responseType = CallAdapter.Factory.getParameterUpperBound(0, returnType)
        // Example: Deferred<Response<ShareDetailModel>> goes to ResponseCallAdapter with
        // ShareDetailModel as the body type. Deferred<BaseResultModel<AppVersionDetailModel>> goes
        // to BodyCallAdapter with BaseResultModel<AppVersionDetailModel> as the body type.
        return if (getRawType(responseType) == Response::class.java) {
            if (responseType !is ParameterizedType) {
                throw IllegalStateException(
                    "Response must be parameterized "
                            + "as Response<Foo> or Response<out Foo>"
                )
            }
            val dataType = CallAdapter.Factory.getParameterUpperBound(0, responseType)
            ResponseCallAdapter<Any?>(dataType)
        } else {
            BodyCallAdapter<Any?>(responseType)
        }
    }

    private class BodyCallAdapter<T>(val type: Type) : CallAdapter<T, Deferred<T>> {
        //网络请求执行
        override fun adapt(call: Call<T>): Deferred<T> {
            val deferred = CompletableDeferred<T>()
            // The listener runs on any completion, but only a cancellation from the caller's side
            // aborts the in-flight call.
            deferred.invokeOnCompletion {
                if (deferred.isCancelled) {
                    call.cancel()
                }
            }
            //网络异步执行
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    deferred.completeExceptionally(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // A 4xx or 5xx status becomes an HttpException, which carries the Response, so
                    // callers awaiting the body see an exception.
                    if (response.isSuccessful) {
                        deferred.complete(response.body()!!)
                    } else {
                        deferred.completeExceptionally(HttpException(response))
                    }
                }
            })
            return deferred
        }

        override fun responseType(): Type {
            return type
        }
    }

    private class ResponseCallAdapter<T>(val type: Type) : CallAdapter<T, Deferred<Response<T>>> {
        //网络请求执行
        override fun adapt(call: Call<T>): Deferred<Response<T>> {
            val deferred = CompletableDeferred<Response<T>>()
            deferred.invokeOnCompletion {
                if (deferred.isCancelled) {
                    call.cancel()
                }
            }
            //网络异步执行
            call.enqueue(object : Callback<T> {
                override fun onFailure(call: Call<T>, t: Throwable) {
                    deferred.completeExceptionally(t)
                }

                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // Every HTTP response, including error statuses, completes normally here. Only
                    // transport failures from onFailure make the Deferred fail.
                    deferred.complete(response)
                }
            })
            return deferred
        }

        override fun responseType(): Type {
            return type
        }
    }

    companion object {
        @JvmStatic
        @JvmName("create")
        fun create(): CoroutineCallAdapterFactory {
            return CoroutineCallAdapterFactory()
        }
    }
}
