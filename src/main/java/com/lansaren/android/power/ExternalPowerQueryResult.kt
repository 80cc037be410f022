/*
 * Models an external power query's outcome: a timeout, a success flag, or an error code.
 */
package com.lansaren.android.power

import androidx.annotation.Keep

@Keep
sealed class ExternalPowerQueryResult {
    object Timeout : ExternalPowerQueryResult()
    data class Success(val isExternalPower: Boolean) : ExternalPowerQueryResult()
    data class Error(val code: Int) : ExternalPowerQueryResult()
}
