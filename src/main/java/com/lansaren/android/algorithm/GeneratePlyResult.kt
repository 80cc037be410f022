package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * @property algorithmState 算法状态
 * @property scanId 扫描id
 */
data class GeneratePlyResult(
    val algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val exception: RsException? = null
)
