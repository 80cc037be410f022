/*
 * Carries the notice text and required flag for the bind confirmation dialog.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class BindParam(
    /**
     * 注册描述
     */
    val notice: String,

    /**
     * 注册绑定确认框是否按钮置灰不可点
     */
    val is_required: Boolean
)
