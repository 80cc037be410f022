/*
 * Bundles device name, shoot start timestamp, trajectory save path and shoot parameters.
 */
package com.lansaren.android.model

data class ResumeShootParam(
    val deviceName: String,
    val shootStartTime: Long,// 拍摄开始时的时间戳
    val downloadTrajectorySavePath: String,// 完整轨迹本地保存的路径地址
    val shootParam: PoincareShootParam,// 拍摄参数
)
