/*
 * Runs an HttpCall synchronously and unwraps the data of its BaseResultModel, logging the start,
 * the HTTP code and message, any error body, and the parsed body. Every failure is thrown as one
 * of the three nested exception types, so callers must catch them and must call from a worker
 * thread.
 */
package com.lansaren.dimensionplus.net

import androidx.annotation.Keep
import androidx.annotation.WorkerThread
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.BaseResultModel
import com.lansaren.android.network.adapter.calladapter.HttpCall
import retrofit2.Response

@Keep
object RsNetWorkUtil {

    @WorkerThread
    fun <D, T : HttpCall<BaseResultModel<D>>> syncWithThrowable(call: T, who: String = ""): D {
        RsLog.logDefault("$who sync------------start")
        val response: Response<BaseResultModel<D>?> = call.execute()

        RsLog.logDefault("$who sync------------networkCode = ${response.code()} message = ${response.message()}")

        if (response.errorBody() != null) {
            // Logged whenever present, even before the success check.
            RsLog.logDefault("$who sync------------errorBody = ${response.errorBody()?.string()}")
        }

        if (response.isSuccessful) {
            val body = response.body() ?: throw BodyNullException("$who body = null")
            RsLog.logDefault("$who sync------------body = $body")
            if (body.isOk()) {
                return body.data

            } else {
                throw BodyNotOkException(body.businessCode, body.status)
            }
        } else {
            throw None200ResponseException("$who responseCode = ${response.code()}")
        }

    }

    @Keep
    class BodyNullException(msg: String) : Exception(msg)

    @Keep
    class None200ResponseException(msg: String) : Exception(msg)

    @Keep
    data class BodyNotOkException(val code: String, val status: String) :
        Exception("$status[$code]")

}
