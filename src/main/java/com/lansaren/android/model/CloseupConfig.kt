/*
 * Holds upload limits for closeup photos (image size, photos per project, photos per point), each
 * paired with a tip message shown when it is exceeded.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and Gson keeps these
 * defaults for keys missing from the JSON.
 */
@Keep
data class CloseupConfig(
    @SerializedName("max_size")
    val maxSize: Int = 10,  //M
    @SerializedName("max_size_tips")
    val maxSizeTips: String = "图片最大不能超过10M",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("project_max_num")
    val projectMaxNum: Int = 100,
    @SerializedName("project_max_num_tips")
    val projectMaxNumTips: String = "项目照片数量不能超过100张",
    @SerializedName("single_point_max_num")
    val singlePointMaxNum: Int = 5,
    @SerializedName("single_point_max_num_tips")
    val singlePointMaxNumTips: String = "单点位照片数量不能超过5张"
)
