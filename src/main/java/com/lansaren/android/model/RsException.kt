/*
 * Throwable carrying an integer code and message; when the default code -10000 is kept, init
 * derives a code from the wrapped throwable.
 */
package com.lansaren.android.model

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

open class RsException(
    var code: Int = -10000, //内部自定义错误码
    var msg: String, //错误消息
    val throwable: Throwable? = null //内层异常
) : Throwable("[$code]$msg") {

    var extra: Any? = null // 额外的信息

    init {
        // 归类错误码
        if (code == -10000) {
            // Order matters: SocketTimeoutException and ConnectException are IOException
            // subclasses, so they are tested first; a socket timeout gives 400025, not 400027.
            if (throwable is SocketTimeoutException) {
                code = 400025
            } else if (throwable is TimeoutException) {
                code = 400024
            } else if (throwable is ConnectException) {
                code = 400023
            } else if (throwable is IOException) {
                code = 400027
            } else if (throwable is RsException) {
                // A nested RsException passes its code and msg through, but the Throwable message
                // was built at construction and still shows the original values.
                val rsException = throwable
                code = rsException.code
                msg = rsException.msg
            }
        }
    }

    override fun toString(): String {
        return "RsException(code=$code, msg='$msg', throwable=$throwable(${throwable?.message}))"
    }

}
