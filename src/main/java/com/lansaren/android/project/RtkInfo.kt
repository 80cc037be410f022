package com.lansaren.android.project

import androidx.annotation.Keep

import com.lansaren.android.base.Float3

/**
 * @param: fixType rtk 定位状态
 * @param: coordinate 设备当前坐标
 * @param: timestamp 数据产生时的时间戳（毫秒）
 */
@Keep
data class RtkInfo(
    val fixType: Int,
    val coordinate: Float3,
    val timestamp: Long = System.currentTimeMillis(),
)
