package com.ellario.android.viewmodel

/**
 * 任务状态数据类
 */
data class TaskStateData(
    val projectId: String,
    val scanId: String,
    val taskType: String,
    val state: String, // 任务状态
    val floorLevel: String,
    val errorMessage: String? = null,
    val errorCode: Int? = null,
    val timestamp: Long = System.currentTimeMillis()
)
