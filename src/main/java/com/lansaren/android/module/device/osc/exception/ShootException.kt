/*
 * Turns failures from each stage of a camera shooting flow into one exception type that carries
 * the stage, a string code and a message. parseException is the entry point: it builds a
 * ShootException from API error responses, wrapped API exceptions, and file, timeout, connection
 * and camera exceptions. The companion helpers map a string code to an integer and build a
 * "state:code:message" text for any Throwable. Each construction logs itself, so parsing an error
 * records it even before anything throws it.
 */
package com.lansaren.android.module.device.osc.exception

import com.lansaren.android.log.RsLog
import com.lansaren.android.module.device.osc.api.ApiErrorResponse
import com.lansaren.android.module.device.osc.api.ApiExceptionResponse
import com.lansaren.android.module.device.osc.imp.exceptions.CameraException
import com.lansaren.android.module.device.osc.model.CameraNotConnectException

import java.io.FileNotFoundException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

import retrofit2.HttpException

class ShootException(
    val state: State,
    val code: String,
    msg: String,
    val throwable: Throwable? = null
) :
    Throwable(msg) {

    /**
     * Runs on every construction, so each ShootException built by parseException is logged once,
     * whether or not it is ever thrown.
     */
    init {
        RsLog.logMessage("ShootException state = $state code = $code message = $msg")
    }

    /**
     * Derived on each read from the string code through getCode, so codes without a mapping, such
     * as "fileNotFound", give -10000.
     */
    val errorCode: Int
        get() {
            return getCode(code)
        }

    /**
     * Not the constructor argument: it returns "state:code:message", e.g.
     * "TAKE_PICTURE:timeout:read timed out".
     */
    val msg: String
        get() {
            return getErrorMsg(this)
        }

    enum class State {
        CAMERA_INIT, CONNECT_STATUS, START_SESSION, SET_OPTION,
        TAKE_PICTURE, TAKE_STATUS, CONVERT_FILE, PROCESS_ALIGN
    }

    companion object {
        @JvmStatic
        fun getErrorCode(e: Throwable?) = if (e is ShootException) e.code else "unknown"

        /**
         * Any other throwable gives its own message, and null or a throwable without a message
         * gives "unknown".
         */
        @JvmStatic
        fun getErrorMsg(e: Throwable?) = when (e) {
            is ShootException -> "${e.state}:${e.code}:${e.message}"
            else -> e?.message ?: "unknown"
        }

        @JvmStatic
        fun getCode(e: Throwable?) = if (e is ShootException) getCode(e.code) else -10000

        /**
         * Both "timeout" and "socketTimeout" map to 30013, so callers cannot tell them apart by
         * the integer code.
         */
        @JvmStatic
        fun getCode(code: String): Int {
            return when (code) {
                "timeout" -> 30013
                "socketTimeout" -> 30013
                "disabledCommand" -> 30010
                "firmwareVersionOld" -> 30014
                "kErrorSetupCameraNoEnoughSpace" -> 30011 //相机空间不足
                "unactivated" -> 30012 //未激活
                "powerOffSequenceRunning" -> 30009 //相机正在关机
                else -> -10000
            }
        }

        @JvmStatic
        fun parseException(state: State, exception: Any): Throwable {
            return when (exception) {
                is ApiErrorResponse<*> -> {
                    val response = exception.body
                    // Without a body the response falls back to the generic "-3" error
                    if (response == null) {
                        ShootException(state, "-3", "$exception", null)
                    } else {
                        // A body without an error object yields code "-1" with an empty message.
                        ShootException(
                            state, response.error?.code ?: "-1",
                            response.error?.message ?: "", null
                        )
                    }
                }
                is ApiExceptionResponse<*> -> {
                    // Only HTTP and camera failures are wrapped here; any other throwable is
                    // returned as is, so the result is not always a ShootException.
                    var e = exception.throwable
                    if (e is HttpException) {
                        // The HTTP status becomes the code, e.g. a 404 response gives code "404",
                        // which getCode maps to -10000.
                        ShootException(
                            state,
                            e.code().toString(),
                            e.message(),
                            e
                        )
                    } else if (e is CameraException) {
                        ShootException(
                            state, e.code,
                            e.path + ":" + e.message, e
                        )
                    } else e
                }
                is FileNotFoundException -> ShootException(
                    state, "fileNotFound",
                    exception.message ?: "", exception
                )
                is TimeoutException -> ShootException(
                    state, "timeout",
                    exception.message ?: "", exception
                )
                is SocketTimeoutException -> ShootException(
                    state, "socketTimeout",
                    exception.message ?: "", exception
                )
                is CameraNotConnectException -> ShootException(
                    state, "cameraNotConnect",
                    exception.message ?: "", null
                )
                is CameraException ->
                    ShootException(
                        state, exception.code,
                        exception.path + ":" + exception.message, null
                    )
                else -> ShootException(state, "-3", "$exception", null)
            }
        }
    }
}
