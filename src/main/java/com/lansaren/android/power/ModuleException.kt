/*
 * Throwable carrying a numeric code, a message, and an optional underlying throwable.
 */
package com.lansaren.android.power

import androidx.annotation.Keep

@Keep
data class ModuleException(val code: Int, val msg: String, val throwable: Throwable? = null) : Throwable(msg)
