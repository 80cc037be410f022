/*
 * Event model that carries one non-null url string.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class LowBalanceEvent(
    val url: String
)
