/*
 * Carries one preview detail entry in its Full field.
 */
package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

@Keep
data class PoincarePreviewFullModel(
    val Full: PoincarePreviewDetailModel,
)
