/*
 * Turns the outcome of a Galois device HTTP call into an RsException, or into null when the call
 * succeeded. parseException first logs the status, the error body and the parsed result unless
 * isErrorRequest is set. Then it branches on whether a throwable is present. Without one, it
 * checks the HTTP status, the parsed body, its galoisError and its success flag. With one, it maps
 * 403 and 404 statuses, then the phone's connectivity, then the exception type to fixed codes.
 */
package com.lansaren.android.device.galois

import com.lansaren.android.base.RsBase
import com.lansaren.android.device.galois.model.GaloisBaseResponse
import com.lansaren.android.device.galois.model.GaloisError
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.utils.NetWorkUtil
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import retrofit2.Response

/**
 * Returns null only when e is null, the response is absent or successful, result is non-null, its
 * galoisError is null and success is true.
 */
internal fun <T : Any> parseException(
    who: String,
    result: GaloisBaseResponse<T>?,
    response: Response<GaloisBaseResponse<T>>?,
    e: Throwable?,
    isErrorRequest: Boolean,
): RsException? {
    // Stays 0 when response is null, so a missing response can never match the 403 or 404 checks
    // below.
    var responseCode = 0
    response?.let {
        responseCode = it.code()
    }
    var responseMessage: String = ""
    response?.let {
        responseMessage = it.message() ?: ""
    }

    if (!isErrorRequest) {
        RsLog.logDefault("----parseException $who responseCode = $responseCode responseMessage = $responseMessage")
        response?.let {
            it.errorBody()?.string()?.let { msg ->
                RsLog.logDefault("----parseException $who errorBody =  $msg")
            }
        }
        result?.let {
            RsLog.logDefault("----parseException $who result = $it")
        }
    }
    if (e == null) {
        if (response != null && !response.isSuccessful) {
            return RsException(responseCode, "返回字段 isSuccessful 为 false", null)
        }
        if (result == null) {
            return RsException(-10000, "unknown result", null)
        }
        // An error object in the body wins over the success flag, so a result with success true
        // but a galoisError set still yields that error's code.
        val dataEx = result.galoisError
        if (dataEx == null) {
            return if (!result.success) {
                RsException(400028, "success = false", GaloisError())
            } else {
                null
            }
        }
        return RsException(dataEx.errorCode, dataEx.getErrorMsg(), dataEx)
    }
    if (!isErrorRequest) {
        RsLog.logDefault("----parseException $who 失败 e = $e ${e.message}")
    }

    if (responseCode == 403) {
        return RsException(-10022, "403错误", e)
    }
    if (responseCode == 404) {
        return RsException(-10028, "404错误", e)
    }

    // Connectivity is checked before the exception type, so while offline every throwable maps to
    // 400031 or 400022. SocketTimeoutException and ConnectException are IOException subclasses, so
    // they must stay above the IOException branch to keep their own codes.
    return when {
        !NetWorkUtil.isNetworkConnected(RsBase.instance.application) -> {
            if (NetWorkUtil.isConnectedToDeviceWifi(RsBase.instance.application)) {
                RsException(400031, "连接Wi-Fi为伽罗华设备，但是无法通信", e)
            } else {
                RsException(400022, "连接Wi-Fi不是伽罗华设备", e)
            }
        }
        e is ConnectException -> {
            RsException(400023, "连接异常", e)
        }
        e is TimeoutException -> {
            RsException(400024, "超时异常", e)
        }
        e is SocketTimeoutException -> {
            RsException(400025, "socket 超时异常", e)
        }
        e is UnknownHostException -> {
            RsException(400026, "unknown host 异常", e)
        }
        e is IOException -> {
            RsException(400027, "网络 IO 异常", e)
        }
        else -> {
            RsException(-10000, e.message ?: "unknown error", e)
        }
    }
}
