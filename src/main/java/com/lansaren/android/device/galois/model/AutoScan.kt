/*
 * Gson-mapped switch: the JSON key Enable sets enable, which starts false.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class AutoScan {
    @SerializedName("Enable")
    var enable = false
}
