package com.lansaren.android.model

import androidx.annotation.Keep

/**
 * 俯仰马达速度设置
 */
@Keep
data class PanMotorSpeed(
    val downMotorSpeed: Int = 3,
    val upMotorSpeed: Int = 3
)
