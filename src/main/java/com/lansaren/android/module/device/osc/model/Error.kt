/*
 * Holds an error's code and message, both required non-null strings.
 */
package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

@Keep
data class Error(
    val code: String,
    val message: String,
)
