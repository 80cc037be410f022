package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 账号、资源包，数据模型
 */
@Keep
data class Account(
    @SerializedName("sum_left")
    val sumLeft: String,
    @SerializedName("is_infinite")
    val isInfinite: Boolean,            // 是否为无限制账号
    @SerializedName("unit")
    val unit: String?,
    @SerializedName("is_charged")
    val isCharged: Boolean              // 是否收费
)
