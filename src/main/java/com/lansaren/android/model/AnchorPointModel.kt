/*
 * A serializable anchor record whose fields Gson maps from "timestamp" and "anchor_id" keys.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class AnchorPointModel : Serializable {
    @SerializedName("timestamp")
    var timeStamp: Time? = null

    @SerializedName("anchor_id")
    var anchorId: String = ""
}
