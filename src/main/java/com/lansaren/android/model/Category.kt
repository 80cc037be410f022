/*
 * Top level of a key/name tree whose nested levels use Children.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class Category(
    val children: List<Children>? = null,
    val key: String,
    val name: String
)
