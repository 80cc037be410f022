/*
 * Gson model where fileList is read from the JSON key downloadHttpList, else null.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class DownloadProjectInfoModel {
    @SerializedName(value = "downloadHttpList")
    var fileList: Map<String, String>? = null
}
