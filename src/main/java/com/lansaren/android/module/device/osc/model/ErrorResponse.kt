package com.lansaren.android.module.device.osc.model

import androidx.annotation.Keep

// 错误响应
@Keep
data class ErrorResponse(
    val name: String? = null,
    val state: String? = null,
    val error: Error? = null,
)
