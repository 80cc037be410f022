package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

/**
 * 更新变换矩阵请求数据
 * @param updateMatrix 更新的变换矩阵。
 * */
data class UpdateMatrixRequest(
    val deviceType: DeviceType,
    val projectId: String,
    val floor: String,
    val updateMatrix: Map<String,FloatArray>,
    val isFromRemote: Boolean, // 是否从服务端来的
    val save: Boolean = true // 是否持久化到本地。
)
