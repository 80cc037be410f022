package com.lansaren.android.model

import androidx.annotation.Keep

/**
 * 历史的注册信息模型
 * */
@Keep
data class BindInfoModel(
    val bindProjectEnable: Boolean = false,
    var bindProjectText: String = "",
    var rsException: RsException? = null
)
