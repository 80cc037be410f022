/*
 * Free, swap and total memory figures, keyed by their exact JSON names.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

@Keep
data class RAM(
    val Free: Long,
    val Swap: Long,
    val Total: Long
)
