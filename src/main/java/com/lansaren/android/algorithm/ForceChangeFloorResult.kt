package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * @property algorithmState 算法状态
 * @property scanId 扫描id
 * @property aimFloor 目标楼层
 */
data class ForceChangeFloorResult(
    var algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val originFloor: String,
    val aimFloor: String,
    val matrix: FloatArray,
    var exception: RsException? = null,
)
