package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

/**
 *
 * 通用分页模型
 */
data class CommPageModel<T> constructor(
    @SerializedName("list")
    val list: List<T>,
    val total: Int,
    @SerializedName("total_pages")
    val totalPages: Int,
)
