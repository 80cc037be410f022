/*
 * Holds a file list as a raw Gson JsonObject read from the "filelist" key, so its structure is
 * left uninterpreted here.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

@Keep
class PollingAlignResourceModel {

    @SerializedName(value = "filelist")
    var fileList = JsonObject()

}
