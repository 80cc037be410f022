package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * <pre>
 * desc: SDK 返回给客户端的扫描组匹配信息
 * </pre>
 */
data class GetPairResult(
    // scanId -> 匹配的id
    val scanPairMap: Map<String, String>,
    val exception: RsException? = null
)
