/*
 * Forwards trace scope begin and end calls, with module, category and message, to the shared
 * RSTraceWrapper; @JvmStatic exposes both as static methods to Java callers.
 */
package com.lansaren.android

import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import kotlin.jvm.JvmStatic

object RsTrace {
    @JvmStatic
    fun beginTrace(module: String?, category: String?, message: String?) {
        RSTraceWrapper.sharedInstance().beginScope(module, category, message)
    }

    @JvmStatic
    fun endTrace(module: String?, category: String?, result: Int, message: String?) {
        RSTraceWrapper.sharedInstance().endScope(module, category, result, message)
    }
}
