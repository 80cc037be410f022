/*
 * Describes one firmware upgrade strategy from the server: a serial-number matching expression
 * plus named firmware entries, each listing release files with version, size, filename and
 * architecture. Each level's toString returns JSON built by JsonUtil.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

/**
 *  固件版本信息结构体 , 主要包含一组固件匹配策略
 */
@Keep
class ServerFirmwareVersionModel {
    /**
     *  固件匹配策略
     */
    @SerializedName("Packages")
    var packages: List<FirmwareModel> = listOf()

    /**
     *  设备SN匹配规则
     */
    @SerializedName("DeviceSN_Pattern_RE")
    var deviceSN_Pattern_RE: String = ""

    /**
     * One named firmware; its Releases list holds the several packages that share this name.
     */
    class FirmwareModel {
        /**
         *  固件名称
         */
        @SerializedName("Name")
        var name: String = ""

        /**
         *  升级包列表
         *
         *  一个固件名称会对应多个升级包
         */
        @SerializedName("Releases")
        var releases: List<VersionModel> = listOf<VersionModel>()

        override fun toString(): String {
            return JsonUtil.jsonFromObject(this)
        }
    }

    /**
     * One release file; a missing key leaves size at 0 and strings empty through the initializers.
     */
    class VersionModel {
        /**
         *  版本描述
         */
        @SerializedName("Version")
        var version: String = ""

        /**
         *  文件大小
         */
        @SerializedName("Size")
        var size: Long = 0

        /**
         *  文件名
         */
        @SerializedName("Filename")
        var filename: String = ""

        /**
         *  架构
         */
        @SerializedName("Arch")
        var arch: String = ""

        override fun toString(): String {
            return JsonUtil.jsonFromObject(this)
        }
    }

    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
