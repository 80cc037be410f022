/*
 * Pairs a time and a size, both kept as unparsed strings.
 */
package com.lansaren.android.model

data class CheckNetCoastResult(
    val time: String,
    val size: String
)
