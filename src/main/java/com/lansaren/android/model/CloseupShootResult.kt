package com.lansaren.android.model

/**
 *
 * 拍摄后结果
 */
data class CloseupShootResult constructor(
    val closeupModel: CloseupModel,  // 拍摄生成的
    val fromPage: FromPage,
)
