/*
 * Gson-mapped activation trigger: the string under action_type (held as activeType), the link
 * opened on click, and the ActiveGoodsList shown as popup content.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ActivePrecedeMode(
        // 触发的类型
        @SerializedName("action_type")
        val activeType: String,
        // 点击活动后跳转的链接
        @SerializedName("active_point_url") val activePointUrl: String,
        // 弹框的内容，包含标题、副标题以及商品信息
        @SerializedName("pop_content") val popContent: ActiveGoodsList,)
