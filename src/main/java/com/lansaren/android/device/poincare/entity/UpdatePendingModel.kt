/*
 * Holds an array of version strings; data-class equality compares that array by reference, not by
 * content.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

@Keep
data class UpdatePendingModel(
    val Version: Array<String>
)
