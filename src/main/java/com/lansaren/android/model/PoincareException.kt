/*
 * Builds an RsException whose message comes from translatePoincareExceptionMsg applied to the code
 * and message; code defaults to -10000.
 */
package com.lansaren.android.model

class PoincareException(code: Int = -10000, msg: String, e: Throwable? = null) : RsException(code, translatePoincareExceptionMsg(code, msg), e)
