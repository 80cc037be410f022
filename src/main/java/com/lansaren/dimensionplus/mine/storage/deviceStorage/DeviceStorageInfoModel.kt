/*
 * Gson-mapped, Serializable summary of device storage: used and available space, a progress value
 * and a status, plus three scan lists (uploaded, uploading, other), each with a size total. @Keep
 * and the SerializedName keys tie the fields to their JSON keys, and every field stays null when
 * its key is missing.
 */
package com.lansaren.dimensionplus.mine.storage.deviceStorage

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class DeviceStorageInfoModel : Serializable {
    @SerializedName("storageUsed")
    var storageUsed: Long? = null

    @SerializedName("storageAvailable")
    var storageAvailable: Long? = null

    @SerializedName("storageProgress")
    var storageProgress: Double? = null

    @SerializedName("storageStatus")
    var storageStatus: Int? = null

    @SerializedName("uploadedDataList")
    var uploadedDataList: List<DeviceStorageScanModel>? = null

    @SerializedName("uploadedDataSize")
    var uploadedDataSize: Long? = null

    @SerializedName("uploadingDataList")
    var uploadingDataList: List<DeviceStorageScanModel>? = null

    @SerializedName("uploadingDataSize")
    var uploadingDataSize: Long? = null

    @SerializedName("otherDataList")
    var otherDataList: List<DeviceStorageScanModel>? = null

    @SerializedName("otherDataSize")
    var otherDataSize: Long? = null
}
