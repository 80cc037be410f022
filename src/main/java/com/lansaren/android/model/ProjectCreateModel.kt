/*
 * Gson-mapped body for creating a project; most fields use snake_case keys, while name, type,
 * source and createTimeStamp keep their Kotlin names.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ProjectCreateModel {
    @SerializedName("user_id")
    var userId: String = ""

    @SerializedName("work_code")
    var workCode: String = ""

    @SerializedName("project_id")
    var projectId: String = ""

    @SerializedName("offline_id")
    var offlineId: String = ""

    @SerializedName("is_align")
    var isAlign: Boolean = false

    @SerializedName("device_type")
    var deviceType: Int = 0

    @SerializedName("create_time")
    var createTime: String = ""

    @SerializedName("shoot_type")
    var shootType: Int = 0

    var name: String = ""
    /**
     * Defaults to 1, unlike the other Int fields, which start at 0.
     */
    var type: Int = 1
    var source: String = ""
    var createTimeStamp: Long = 0

    /**
     * Stays 999 unless a caller sets it.
     */
    @SerializedName("align_times")
    var alignTimes = 999
}
