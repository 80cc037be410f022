/*
 * Shares one formatter for second-precision timestamps, fixed to the default locale at first use.
 */
package com.core.util

import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 时间相关
 */
object TimeUtil {
    val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
}
