/*
 * The result of a battery query: a battery level, a timeout, or an error code.
 */
package com.lansaren.android.power

import androidx.annotation.Keep

@Keep
sealed class BatteryQueryResult {
    data class Success(val battery: Int)    : BatteryQueryResult()
    object Timeout                          : BatteryQueryResult()
    data class Error(val code: Int)         : BatteryQueryResult()
}
