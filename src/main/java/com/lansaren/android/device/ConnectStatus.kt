package com.lansaren.android.device

import androidx.annotation.Keep

import com.lansaren.android.model.RsException

/**
 * 连接状态
 */
@Keep
data class ConnectStatus(
    val connected: Boolean,                 // 是否已连接
    val shootDeviceInfo: ShootDeviceInfo?,  // 当前设备信息
    val exception: RsException? = null,     // 出错信息
    val isJbus2: Boolean = false,
    val galoisInitData: InitData? = null
)
