/*
 * Gson model of the device info reply: network addresses, serial, system and version strings, a
 * Flags object and a Resource. Flags goes through FlagsTypeAdapter, so an array or unparseable
 * value leaves it null instead of failing the whole parse. The helper checks read the serial, the
 * Uname and the Flags RPC list, and any null along the way makes them return false.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * 设备信息
 * */
@Keep
data class DeviceInfoModel(
    @SerializedName("AddressEth")
    val addressEth: String,

    @SerializedName("AddressWlan")
    val addressWlan: String,

    @SerializedName("DeviceSN")
    val deviceSN: String? = "",

    @SerializedName("SystemInitDate")
    val systemInitDate: String?,

    @SerializedName("SystemType")
    val systemType: String?,

    @SerializedName("UTCTime")
    val UTCTime: String?,

    @SerializedName("Uname")
    val uName: String?,

    @SerializedName("VersionFirmware")
    val versionFirmware: String?,

    @SerializedName("VersionHardware")
    val versionHardware: String?,

    @SerializedName("VersionOS")
    val versionOS: String?,

    @JsonAdapter(FlagsTypeAdapter::class)
    @SerializedName("Flags")
    val flags: Flags?,

    ) {
    /**
     * Declared in the body, so it is left out of equals, hashCode and copy, though Gson still
     * fills it.
     */
    @SerializedName("Resource")
    var resource: Resource? = null

    /**
     * 是否为 pc 相机
     * */
    fun isPcCamera(): Boolean {
        // Serial prefix "PC" is case-sensitive, while "vr-camera" matches in any case, e.g. Uname
        // "VR-Camera-01" gives true.
        return deviceSN?.trim()?.startsWith("PC") == true || uName?.trim()
            ?.lowercase(Locale.getDefault())?.contains("vr-camera") == true
    }

    /**
     * 是否支持存储清空
     */
    fun isStorageClearAvailable(): Boolean {
        // True on the first entry named exactly "purge_scans_before_day"; null flags or a null
        // list fall through to false.
        flags?.auto3dRPCs?.forEach { rpc ->
            if (rpc.name == "purge_scans_before_day") {
                return true
            }
        }
    return false
    }
    fun judgeP4(): Boolean {
        // Case-insensitive, e.g. serial "S123" or "s123" gives true.
        return deviceSN?.lowercase()?.startsWith("s") == true
    }

    override fun toString(): String {
        // Unlike the data-class default, this includes resource.
        return "DeviceInfoModel(addressEth='$addressEth', addressWlan='$addressWlan', deviceSN='$deviceSN', systemInitDate='$systemInitDate', systemType='$systemType', UTCTime='$UTCTime', uName='$uName', versionFirmware='$versionFirmware', versionHardware='$versionHardware', versionOS='$versionOS', resource=$resource)"+",flags="+flags;
    }
}
