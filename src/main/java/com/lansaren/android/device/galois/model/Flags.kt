/*
 * Gson model of device capability flags: supported Auto3dRPC entries, protocol names and a magic
 * string.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Flags {
    @SerializedName("Auto3dRPC")
    var auto3dRPCs: List<Auto3dRPC>? = null

    @SerializedName("Protocol")
    var protocols: List<String>? = null

    @SerializedName("Magic")
    var magic: String = ""

}
