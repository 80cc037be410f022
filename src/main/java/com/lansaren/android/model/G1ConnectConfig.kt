/*
 * Gson-mapped config holding a nullable flag and a string list, which is read from the JSON key
 * "types".
 */
package com.lansaren.android.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Both fields are nullable, so an explicit JSON null replaces the false or empty default.
 */
@Keep
data class G1ConnectConfig(
    @SerializedName("isAllEnable")
    var isAllEnable: Boolean? = false,
    @SerializedName("types")
    var data: List<String>? = emptyList()
)
