/*
 * Project update payload; toString renders it as JSON via JsonUtil.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil

@Keep
data class UpdateProjectModel(
    @SerializedName("Projectid") val projectId: String,
    @SerializedName("Data") val projectDetailData: ProjectDetailData?
) {
    /**
     * Body property, so data-class equals, hashCode and copy ignore it.
     */
    var timestamp = 0L
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
