/*
 * Gson model holding a single RPC name read from the "Name" key.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class Auto3dRPC {
    @SerializedName("Name")
    var name : String = ""
}
