/*
 * Holds the fields of a wake-up create request; Gson maps each nullable property to the snake_case
 * JSON key named in its @SerializedName, and by default Gson leaves out properties that are null.
 */
package com.lansaren.android.model

import com.google.gson.annotations.SerializedName

data class WakeUpCreateModel(
    @SerializedName("name")
    val name: String?,
    @SerializedName("offline_id")
    val offlineId: String?,
    @SerializedName("project_id")
    val projectId: String?,

    @SerializedName("is_shoot_16k")
    val isShoot16k: Int?,
    @SerializedName("device_type")
    val deviceType: Int?,

    @SerializedName("action")
    val action: WakeUpAction?,
    @SerializedName("app_id")
    val appId: String?,
    @SerializedName("callback_url")
    val callbackUrl: String?,
    @SerializedName("err_action")
    val errAction: ErrAction?
)
