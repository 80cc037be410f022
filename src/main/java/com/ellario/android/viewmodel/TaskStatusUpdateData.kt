package com.ellario.android.viewmodel

/**
 * 任务状态更新数据类
 */
data class TaskStatusUpdateData(
    val taskStatuses: List<TaskStatusData>, // 任务状态列表
    val taskCount: Int, // 任务数量
)
