package com.lansaren.android.power

import androidx.annotation.Keep

/**
 * 设备存储信息
 */
@Keep
data class DeviceStorage(
    val capacity: Int = 0,
    val total: Long = 0,
    val used: Long = 0,
    val storageClearAvailable: Boolean = false,
)
