/*
 * Close-up media attached to one scan point, held in an insertion-ordered, duplicate-free set.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName
import com.lansaren.android.base.Float3
import java.io.Serializable

data class PointMedias(
    @SerializedName("scan_id")
    val scanId: String,
    val position: Float3? = null,
    @SerializedName("closeup_point")
    val closeupPoints: LinkedHashSet<CloseupModel>
) : Serializable {
    /**
     * Hashes by scanId alone; equals stays the generated all-field check, so equal objects still
     * share a hash.
     */
    override fun hashCode(): Int {
        return scanId.hashCode()
    }
}
