/*
 * Point cloud and matrix file paths with an optional error; each defaults empty or null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class MatrixInfoModel(
    // 点云路径
    val alignedUrl: String = "",
    // 对齐矩阵文件路径
    val extrinsicsUrl: String = "",
    // 异常
    val rsException: RsException? = null
)
