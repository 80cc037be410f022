package com.ellario.android.viewmodel

/**
 * 简化的任务状态数据类
 */
data class TaskStatusData(
    val taskId: String,
    val status: String,
    val statusUpdatedAt: Long, // 状态更新时间（时间戳）
    val errorMessage: String? = null
)
