/*
 * Gson maps a project's JSON keys onto this record, and expireTime turns expireAfter into a
 * remaining-day label.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProjectDetailModel(
    @SerializedName("ProjectID") val projectID: String,
    @SerializedName("Create_At") val createTime: String?,
    @SerializedName("LastModification") val lastModifyTime: String?,
    @SerializedName("Data") val projectDetailData: ProjectDetailData?,
    @SerializedName("ExpireAfter") val expireAfter: Int?
) {
    val expireTime: String
        get() {
            // With no expireAfter, the label is an empty string rather than a count.
            val expire = expireAfter ?: return ""
            // expireAfter is compared against the current time in seconds, so both must share that
            // unit.
            val nowTime = System.currentTimeMillis() / 1000
            // Division truncates toward zero, e.g. expireAfter = now + 190000 gives 190000/86400 =
            // 2, so "2 天". Past expiry yields zero or negative days.
            return "${(expire - nowTime) / 24 / 3600} 天"
        }
}
