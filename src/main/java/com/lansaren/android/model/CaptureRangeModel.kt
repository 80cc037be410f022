package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * 采集范围 和 伽罗华镜头开关
 */
@Keep
data class CaptureRangeModel(

    //旗舰相机
    @SerializedName("galois") var galois: CaptureRangeModelSetting? = null,

    //经济相机
    @SerializedName("pancam") var pancam: CaptureRangeModelSetting? = null,
    @SerializedName("pantile") var pantile: CaptureRangeModelSetting? = null,

    //手机拍摄
    @SerializedName("phone") var phone: CaptureRangeModelSetting? = null

)
