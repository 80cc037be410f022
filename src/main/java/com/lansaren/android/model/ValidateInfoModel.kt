/*
 * Holds a validation result: a pass flag, an error code and scan name, and an optional exception.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class ValidateInfoModel(
    val validateRes: Boolean = false, // 是否通过
    val bindCode: String = "", // 错误code
    val bindName:String="",// 错误扫描名称
    val exception: RsException? = null
)
