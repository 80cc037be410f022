/*
 * Flags and settings parsed from JSON, where several Kotlin names differ from their keys, for
 * example connect_locate maps to localAlign.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.model.BindParam

/**
 * Keeping the class through shrinking lets reflection-based parsing still find these fields.
 */
@Keep
class PermissionModel {
    @SerializedName("enable")
    var enable: Boolean = false
    @SerializedName("global_recommend")
    var globalRecommend: Boolean = false
    @SerializedName("failed_recommend")
    var failedRecommend: Boolean = false
    @SerializedName("bind_info")
    var bindInfo: BindParam? = null
    @SerializedName("connect_locate")
    var localAlign: Boolean = false
    @SerializedName("ar_locate")
    var arAlign: Boolean = false
    @SerializedName("manual_align")
    var manualAlign: Boolean = false
    @SerializedName("point_view")
    var localPly: Boolean = false
    @SerializedName("no_model")
    var noModel: Boolean = false
    @SerializedName("shoot_16k_enable")
    var shoot16KEnable: Boolean = false
    @SerializedName("bind_entity_code_enable")
    var bindEnable: Boolean = false
    @SerializedName("project_bind_enable")
    var projectBindEnable: Boolean = false
    /**
     * Minus one marks a score missing from the JSON, since the no-argument constructor sets it and
     * parsing overwrites only the keys present.
     */
    @SerializedName("quality_score")
    var qualityScore: Int = -1
}
