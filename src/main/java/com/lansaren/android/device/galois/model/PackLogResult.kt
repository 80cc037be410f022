/*
 * Gson holds the "LastLog" JSON value here; if the key is missing, it stays an empty string.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class PackLogResult {
    @SerializedName("LastLog")
    var lastLog: String = ""
    override fun toString(): String {
        return "PackLogResult(lastLog='$lastLog')"
    }
}
