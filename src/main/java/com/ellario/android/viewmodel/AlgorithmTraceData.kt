package com.ellario.android.viewmodel

/**
 * 算法追踪数据，timestamp 默认取创建时间。
 */
data class AlgorithmTraceData(
    val projectId: String,
    val scanId: String,
    val taskType: String,
    val trace: String,
    val timestamp: Long = System.currentTimeMillis()
)
