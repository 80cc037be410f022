package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * ExposureModel
 * Current exposure parameters.
 */
@Keep
data class ExposureModel(
    val arr: Array<ExposureItemModel>, // A list of current exposed parameters.
)
