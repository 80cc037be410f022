/*
 * Sorts a Retrofit result into exception, success or error outcomes. Non-2xx error bodies are
 * parsed into ErrorResponse with the Retrofit instance's own converter.
 */
package com.lansaren.android.module.device.osc.api

import com.lansaren.android.module.device.osc.model.ErrorResponse
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

sealed class ApiResponse<T> {
    companion object {
        fun <T> create(throwable: Throwable): ApiExceptionResponse<T> {
            return ApiExceptionResponse(throwable)
        }

        fun <T> create(response: Response<T>, retrofit: Retrofit): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // A 2xx reply with no body, such as a 204, still becomes an error, carrying a
                // default ErrorResponse rather than null.
                if (body == null) {
                    ApiErrorResponse(ErrorResponse())
                } else {
                    // 请求成功
                    ApiSuccessResponse(body)
                }
            } else {
                val errorMsg = parseErrorBody(retrofit, response)
                ApiErrorResponse(errorMsg)
            }
        }
    }
}

private fun parseErrorBody(retrofit: Retrofit, response: Response<*>): ErrorResponse? {
    val converter: Converter<ResponseBody, ErrorResponse> =
        retrofit.responseBodyConverter(ErrorResponse::class.java, arrayOfNulls(0))
    return response.errorBody()?.let {
        // A missing error body, or one that fails with IOException, gives null, so callers must
        // accept ApiErrorResponse with a null body.
        try {
            converter.convert(it)
        } catch (ignored: IOException) {
            null
        }
    }
}
