/*
 * Storage figures: a capacity label, total and used counts, and a clear-availability flag.
 */
package com.lansaren.android.device

import androidx.annotation.Keep

@Keep
data class DeviceStorage(
    val capacity: String = "",
    val total: Long = 0L,
    val used: Long = 0L,
    val storageClearAvailable: Boolean
)
