package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Response Error object.
 */
@Keep
data class PoincareErrorModel(
    val Code: Int,
    val String: String?,// Error String.
)
