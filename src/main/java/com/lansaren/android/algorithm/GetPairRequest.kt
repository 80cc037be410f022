package com.lansaren.android.algorithm

/**
 * Describe: 客户端请求 获取扫描组的扫描组匹配信息 SDK 的参数
 */
data class GetPairRequest @JvmOverloads constructor(
    val scanIdList: List<String>
)
