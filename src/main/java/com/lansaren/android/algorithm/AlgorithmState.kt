package com.lansaren.android.algorithm

/**
 * Progress of an algorithm call, carried by the result types.
 */
enum class AlgorithmState {
    Started, // 开始
    Progress, // 计算中
    Failed, // 错误
    Success // 成功
}
