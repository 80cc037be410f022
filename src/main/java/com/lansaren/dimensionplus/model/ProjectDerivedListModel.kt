package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

/**
 * 获取后端转换结束的派生图ID的列表
 */
@Keep
data class ProjectDerivedListModel(
    val list: List<String>? = null
)
