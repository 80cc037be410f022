/*
 * Config wrapping an optional Category list, which defaults to null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class GasConfig(
    val categories: List<Category>? = null
)
