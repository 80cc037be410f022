/*
 * Wraps a single result string; @Keep preserves it through code shrinking.
 */
package com.lansaren.android.flutter

import androidx.annotation.Keep

@Keep
data class Result(val result: String)
