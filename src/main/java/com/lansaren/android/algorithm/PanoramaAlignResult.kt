package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * @param isPanoAndDepthFromServer 3d全景图中的深度图、全景图是否是服务器生成
 */
data class PanoramaAlignResult(
    val algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val floorLevel: String,
    val matrix: FloatArray? = null,
    val rsException: RsException? = null,
    val isPanoAndDepthFromServer: Boolean = false,
    val workerFlag: String = "-1",
    val referredScanId: String = "",
    val needRefreshPlyScans: List<String>? = null
)
