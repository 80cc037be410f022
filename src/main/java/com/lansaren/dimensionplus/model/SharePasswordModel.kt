/*
 * Holds a share link code, its password and an integer enable flag.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

@Keep
data class SharePasswordModel(
    val enable: Int,
    val link_code: String,
    val password: String
)
