/*
 * Gson reads a list of url strings and a status string, both defaulting to empty.
 */
package com.lansaren.dimensionplus.model

import com.google.gson.annotations.SerializedName

class GaloisRomUrlModel {

    @SerializedName("url")
    var url : List<String> = emptyList()
    @SerializedName("status")
    var status : String = ""
}
