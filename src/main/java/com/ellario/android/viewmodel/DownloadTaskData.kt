package com.ellario.android.viewmodel

/**
 * 下载任务状态数据类
 */
data class DownloadTaskData(
    val projectId: String,
    val scanId: String,
    val state: String,
    val startTime: Long,
    val endTime: Long,
    val rawJson: String, // 原始JSON字符串
    val errorMessage: String? = null,
    val errorCode: Int = 0,
    val timestamp: Long = System.currentTimeMillis()
)
