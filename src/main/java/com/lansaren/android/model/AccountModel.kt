package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 账号、资源包，数据模型
 */
@Keep
data class AccountModel(
    // AccountCard
    @SerializedName("card_title")
    val cardTitle: String?,
    @SerializedName("card_icon_url")
    val cardIconUrl: String?,
    @SerializedName("card_skip_url")
    val cardSkipUrl: String?,

    // 账号
    @SerializedName("account")
    val account: Account,

    // 购买
    @SerializedName("buy_url")
    val buyUrl: String?,
    @SerializedName("buy_btn_name")
    val buyBtnName: String?,

    // 资源中心
    @SerializedName("resource_center_url")
    val resourceCenterUrl: String?,
    @SerializedName("resource_center_btn_name")
    val resourceCenterBtnName: String?,

    // 缺省内容标识
    val isEmpty: Boolean? = false
)
