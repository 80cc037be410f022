package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * App拍摄参数（采集透传字段）
 * */
@Keep
data class AppGaloisCollectParams(
    @SerializedName("point_cloud_density") val pointCloudDensitys: List<PointCloudDensity>
)
