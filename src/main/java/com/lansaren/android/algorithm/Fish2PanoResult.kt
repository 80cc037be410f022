package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

//鱼眼图转pano接口响应参数
data class Fish2PanoResult(
    val algorithmState: AlgorithmState,
    val request: Fish2PanoRequest,
    val exception: RsException? = null
)
