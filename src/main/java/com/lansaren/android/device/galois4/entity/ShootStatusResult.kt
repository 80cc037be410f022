/*
 * Holds a shot's progress and status. Gson fills the process field from the JSON key "Progress".
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShootStatusResult(
    @SerializedName("Progress")
    val process: Int,
    @SerializedName("Status")
    val status: String
)
