/*
 * Top-level Gson upload payload: a format version, 2 by default, wrapping the trims data.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class FeaturesUploadJsonModel : Serializable {
    @SerializedName("version")
    var version: Int = 2

    @SerializedName("trims")
    var trims: TrimsUploadJsonModel? = null
}
