package com.ellario.android.viewmodel

/**
 * 拍摄状态失败数据模型
 * 
 * 用于存储失败的数据信息：
 * - [scanId]: 扫描ID
 * - [errorMessage]: 错误信息
 * - [code]: 错误代码
 * - [deviceId]: 设备ID
 * - [timestamp]: 时间戳
 */
data class ShootStatusFailureData(
    val scanId: String,
    val errorMessage: String,
    val code: Int,
    val deviceId: String,
    val timestamp: Long = System.currentTimeMillis()
)
