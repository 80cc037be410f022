/*
 * Holds one device binding record; SerializedName maps the snake_case JSON keys to camelCase
 * properties when Gson reads or writes it.
 */
package com.lansaren.module_device_manage

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DeviceBindModel(
    @SerializedName("create_timestamp")
    var createTimeStamp:Long,
    var device:String,
    var bssid:String,
    var id:Int,
    @SerializedName("modify_timestamp")
    var modifyTimestamp:Long,
    @SerializedName("user_id")
    var userId:String//用户ID
)
