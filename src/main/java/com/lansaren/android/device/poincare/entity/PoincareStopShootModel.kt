package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Time: 拍摄持续时间
 * BSize: 拍摄数据大小
 */
@Keep
data class PoincareStopShootModel(
    val Time: Long,
    val BSize: Long
)
