/*
 * Gson-mapped result of a file check: is_valid starts false, and bad_file and reason stay null
 * when the JSON omits them.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ValidateFileResponseModel(
    @SerializedName("is_valid")
    var is_valid:Boolean? = false,
    @SerializedName("bad_file")
    var bad_file:String? =null,
    @SerializedName("reason")
    var reason:String? =null
)
