/*
 * Carries the outcome of one version update: success flag, finish time and an error that may be
 * null.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

@Keep
data class UpdateLogModel(
    val Version: String,
    val Success: Boolean,
    val FinishTime: Number,
    val Error: PoincareErrorModel?
)
