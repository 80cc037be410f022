/*
 * Gson fills this from snake_case keys. Volume and remain are integers, while remain_volume and
 * voltage are taken as strings.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ResultOld(
    @SerializedName("volume")
    val volume: Int,
    @SerializedName("real_volume")
    val realVolume: Int,
    @SerializedName("remain")
    val remain: Int,
    @SerializedName("remain_volume")
    val remainVolume: String,
    @SerializedName("voltage")
    val voltage: String
)
