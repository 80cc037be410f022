/*
 * Wraps a single string key as a kept value object.
 */
package com.lansaren.android.capture.model

import androidx.annotation.Keep

@Keep
data class Ticket(
    val key: String
)
