package com.lansaren.android.device.poincare.entity

import androidx.annotation.Keep

/**
 * Current: 当前版本状态
 * Pending: 待处理的升级信息
 * Log: 历史升级信息
 */
@Keep
data class PoincareUpdateStatusModel(
    val Current: String,
    val Pending: UpdatePendingModel?,
    val Log: Array<UpdateLogModel>?
)
