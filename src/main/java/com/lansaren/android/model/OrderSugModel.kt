/*
 * Gson-mapped item that doubles as an IRsAdapterModel, and getDataStyle reports one fixed style
 * code for every instance.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

@Keep
class OrderSugModel(
    @field:SerializedName("id")
    var orderId: String,
    @field:SerializedName("name")
    var name: String,
    @field:SerializedName("sugKey")
    var sugKey: String,
    entity_extend: String?
) : IRsAdapterModel {

    // A null value from the constructor is stored as an empty string
    @field:SerializedName("entity_extend")
    var entity_extend: String = entity_extend ?: ""

    override fun getDataStyle(): Int {
        return -1800904007
    }

    /**
     * No-argument constructor with every field empty, so Gson can build instances through it.
     */
    constructor() : this("", "", "", "")
}
