/*
 * Immutable Gson-mapped popup content for activation: an agreement link with its tips, a title and
 * subtitle, a buy-more link with its label, and the Sku list read from the JSON key items.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ActiveGoodsList(
        // 协议
        @SerializedName("agreement_url") val agreementUrl: String,
        // 协议描述
        @SerializedName("agreement_tips") val agreementTips: String,
        // 标题
        @SerializedName("title") val title: String,
        // 子标题
        @SerializedName("sub_title") val subTitle: String,
        @SerializedName("buy_more_url")
        val buyMoreUrl: String,
        @SerializedName("buy_more_text")
        val buyMoreText: String,
        // 商品列表
        @SerializedName("items") val goods: List<Sku>
)
