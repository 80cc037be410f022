/*
 * A single guide entry that Gson fills from the index, title and content keys; @Keep holds the
 * class and its field names so this mapping still works.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PhoneCaptureGuideData(
    @SerializedName("index")
    val index: Int,
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String
)
