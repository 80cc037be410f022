/*
 * An RsException built with the message first, a code defaulting to 0 and an optional cause.
 */
package com.lansaren.android.capture

import androidx.annotation.Keep
import com.lansaren.android.model.RsException

@Keep
class CaptureException(msg: String, code: Int = 0, e: Throwable? = null) : RsException(code, msg, e)
