/*
 * Gson fills allow, source and sn from the matching JSON keys. Private setters block other writes,
 * and a missing key leaves its field null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class SingleDeviceCheckResultModel {

    @SerializedName("allow")
    var allow: Boolean? = null
        private set

    @SerializedName("source")
    var source: String? = null
        private set

    @SerializedName("sn")
    var sn: String? = null
        private set
}
