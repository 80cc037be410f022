package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

/**
 * 点标
 *
 * @property id 点标id
 * @property position 点标在模型空间中位置
 * @property name 点标名称
 * @property description 点标描述
 * @property image_path 点标配图url列表
 * @property category_level1 一级分类
 * @property category_level2 二级分类
 * @property category_level3 三级分类
 *
 */
data class PointTag(
    @SerializedName("id") val id: String? = null,
    @SerializedName("position") val position: List<Double>? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("image_path") val image_path: List<String>? = null,
    @SerializedName("category_level1") var category_level1: String? = null,
    @SerializedName("category_level2") var category_level2: String? = null,
    @SerializedName("category_level3") var category_level3: String? = null
)
