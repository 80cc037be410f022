package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 空间上传进度
 */
@Keep
data class PoincareProgressModel(
    /**
     * 任务 id
     */
    @SerializedName("point_id") var pointId: String,

    /**
     * 上传状态
     */
    var status: String,

    /**
     * 上传进度
     */
    @SerializedName("up_progress") var upProgress: Int,

    /**
     * 设备类型
     */
    @SerializedName("device_type") var deviceType: String,

    /**
     * 文件个数
     */
    @SerializedName("file_count") var fileCount: Int = 1,
)
