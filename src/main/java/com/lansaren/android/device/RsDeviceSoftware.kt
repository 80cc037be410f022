/*
 * Names one software entry; only Version can be reassigned after construction.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

@Keep
data class RsDeviceSoftware(
    val Name: String,
    var Version: String,
    val Removable: Boolean,
)
