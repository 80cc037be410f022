/*
 * A named, Gson-parsed config option shown as an adapter row with selectable state.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
data class DeviceConfigDensity(
    @SerializedName("name") val name: String,
    @SerializedName("config") val config: Map<String, Any> = mutableMapOf(),
) : IRsAdapterModel {
    /**
     * Declared in the body, so selection stays out of equals, hashCode and copy.
     */
    var isSelect: Boolean = false

    override fun getDataStyle(): Int = name.hashCode()
}
