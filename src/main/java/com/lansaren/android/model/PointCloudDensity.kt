/*
 * Describes a named density option with a free-form config map, which Gson fills by key, and
 * tracks its selection.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class PointCloudDensity(
    @SerializedName("name")
    val name: String,
    @SerializedName("config")
    val config: Map<String, Any> = mutableMapOf()
) : IRsAdapterModel {
    /**
     * Declared in the body, so the data class's equals, hashCode and copy ignore it.
     */
    var isSelect = false
    /**
     * Options with equal names report the same style.
     */
    override fun getDataStyle(): Int {
        return name.hashCode()
    }
}
