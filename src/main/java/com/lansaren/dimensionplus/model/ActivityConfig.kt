/*
 * Gson-mapped list of request rules; each Config pairs a regular string with a request path,
 * string-to-string request parameters and a result template, all empty by default.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ActivityConfig {
    /**
     * Starts as an empty list.
     */
    var list: List<Config> = ArrayList()

    @Keep
    class Config {
        var regular = ""

        @SerializedName("request_path")
        var requestPath = ""

        @SerializedName("request_params")
        var requestParams = mutableMapOf<String, String>()

        @SerializedName("result_template")
        var resultTemplate = ""

        override fun toString(): String {
            return "Config(regular='$regular', requestPath='$requestPath', requestParams=$requestParams, resultTemplate='$resultTemplate')"
        }
    }
}
