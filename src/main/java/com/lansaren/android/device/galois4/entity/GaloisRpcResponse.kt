/*
 * Gson-mapped RPC reply holding a key and its ExpireStamp, both kept as strings.
 */
package com.lansaren.android.device.galois4.entity

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GaloisRpcResponse(
    @SerializedName("ExpireStamp")
    val expireStamp:String,
    @SerializedName("Key")
    val key:String
)
