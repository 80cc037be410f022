/*
 * Recursive key/name node; children may be null, which ends the nesting.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class Children(
    val children: List<Children>? = null,
    val key: String,
    val name: String
)
