package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 *  根据设备SN的固件升级匹配结构体
 */
@Keep
class ServerFirmwareUpgradeModel {
    /**
     *  固件升级策略
     */
    @SerializedName("config")
    var config: ServerFirmwareVersionModel? = null

    /**
     *  是否强制升级
     */
    @SerializedName("force_upgrade")
    var forceUpgrade: Int? = null

    /**
     *  升级文案描述
     */
    @SerializedName("description")
    var description: String? = null
}
