/*
 * Immutable value with a project id and two path strings; @Keep stops code shrinking from
 * stripping or renaming it.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

@Keep
data class InitData(
    val projectId: String,
    val jsonPath: String,
    val maskPath: String
)
