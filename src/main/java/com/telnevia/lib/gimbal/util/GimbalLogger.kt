/*
 * Logger carrying a tag, an enable flag, an optional filter and a listener. Messages with a
 * Throwable get the stack trace appended on a new line and go through the plain overload. The
 * listener receives every message whether or not logging is enabled or filtered.
 */
package com.telnevia.lib.gimbal.util

import android.util.Log

import androidx.annotation.Keep

@Keep
@Suppress("unused")
open class GimbalLogger(val tag: String) {
    var isEnabled = false
    var listener: Listener? = null
    var logFilter: LogFilter? = null

    open fun log(priority: Int, msg: String, prefix: String = "") {
        // A non-empty prefix is joined as "prefix - msg".
        val realPrefix = if (prefix.isEmpty()) "" else "$prefix - "
        if (isEnabled) {
            val logFilter: LogFilter? = logFilter
            if (logFilter == null || logFilter.accept(priority, tag)) {
                // the message is composed but not written to Logcat
                val fullMsg = realPrefix + msg
            }
        }
        listener?.onLog(priority, realPrefix + msg)
    }

    open fun log(priority: Int, msg: String?, th: Throwable, prefix: String = "") {
        val realPrefix = if (prefix.isEmpty()) "" else "$prefix - "
        if (msg == null) {
            // Passes the assembled text with the default empty prefix, so the prefix is applied
            // once.
            log(priority, realPrefix + Log.getStackTraceString(th))
        } else {
            log(priority, """$realPrefix$msg
${Log.getStackTraceString(th)}""")
        }
    }

    interface Listener {
        fun onLog(priority: Int, msg: String)
    }
}
