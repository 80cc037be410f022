package com.ellario.android.viewmodel

/**
 * PLY生成数据模型
 */
public data class PlyGenerationData(
    val projectId: String,
    val scanId: String,
    val taskType: String,
    val success: Boolean,
    val startTime: Long,
    val endTime: Long,
    val errorMessage: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
