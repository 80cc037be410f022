/*
 * Holds one floor as a key and a name, copied into the serialized properties by init.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import org.json.JSONObject

@Keep
class FloorData(key: Int, name: String) {
    @SerializedName("key")
    var key: Int = 0

    @SerializedName("name")
    var name: String = ""

    /**
     * Builds the JSON by hand, so a floor with key 1 and name B1 prints {"key":1,"name":"B1"}.
     */
    override fun toString(): String {
        val json = JSONObject()
        json.put("key", key)
        json.put("name", name)
        return json.toString()
    }

    /**
     * Runs after the property defaults, so the constructor arguments replace 0 and the empty
     * string.
     */
    init {
        this.key = key
        this.name = name
    }
}
