package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 *  服务器固件升级接口返回结构体 , 包含一组可升级的升级内容
 */
@Keep
class ServerFirmwareResponse {
    /**
     *  根据设备SN的升级程序列表
     */
    @SerializedName("list")
    var list: List<ServerFirmwareUpgradeModel> = listOf()
}
