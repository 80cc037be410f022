package com.lansaren.android.device.galois.model

import com.google.gson.annotations.SerializedName
import androidx.annotation.Keep

/**
 * Load, RAM and Storage are the literal JSON keys (@SerializedName), so changing those breaks parsing.
 */
@Keep
data class Resource(
    @SerializedName("Load")
    val load: List<Double>,
    @SerializedName("RAM")
    val ram: RAM,
    @SerializedName("Storage")
    val storage: List<Storage>
) {
    override fun toString(): String {
        return "Resource(" +
                "Load=$load, " +
                "RAM=$ram, " +
                "Storage=${storage.joinToString(",")})"
    }
}
