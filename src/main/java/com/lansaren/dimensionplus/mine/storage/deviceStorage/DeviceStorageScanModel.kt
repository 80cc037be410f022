/*
 * Holds one device-storage scan record: Gson fills the annotated fields from matching JSON keys,
 * and the three unannotated fields sit beside them. Every nested type is Serializable, so the
 * whole object can go through Java serialization.
 */
package com.lansaren.dimensionplus.mine.storage.deviceStorage

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel
import java.io.Serializable

@Keep
class DeviceStorageScanModel : Serializable, IRsAdapterModel {
    var isSelected = false

    var projectName: String? = null

    var scanCloudPreviewFilePath: String? = null

    /**
     * Returns 0 for every instance, so all scans report one style to the adapter interface.
     */
    override fun getDataStyle(): Int {
        return 0
    }

    @SerializedName("ScanID")
    var scanID: String? = null

    @SerializedName("BSize")
    var bSize: Long? = null

    @SerializedName("Date")
    var date: DeviceStorageScanDate? = null

    @SerializedName("MetaData")
    var meta: DeviceStorageScanMeta? = null

    @SerializedName("Upload")
    var upload: DeviceStorageScanUpload? = null


    /**
     * Must stay Serializable; otherwise serializing a scan whose upload is non-null throws
     * NotSerializableException.
     */
    class DeviceStorageScanUpload : Serializable {
        /**
         * The setter is private, so Kotlin code can only read this value, while Gson writes the
         * field by reflection.
         */
        @SerializedName("Status")
        var status: String? = null
            private set
    }

    class DeviceStorageScanDate : Serializable {
        @SerializedName("End")
        var end: Long? = null
            private set

        @SerializedName("Start")
        var start: Long? = null
            private set
    }


    class DeviceStorageScanMeta : Serializable {
        @SerializedName("projectName")
        var projectName: String? = null
            private set
    }
}
