package com.ellario.android.viewmodel

/**
 * 下载失败数据类
 */
data class DownloadFailureData(
    val scanId: String,
    val fileName: String,
    val fileDataType: String,
    val errorMessage: String,
    val errorCode: Int,
    val deviceId: String,
    val timestamp: Long = System.currentTimeMillis()
)
