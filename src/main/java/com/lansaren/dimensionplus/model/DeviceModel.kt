/*
 * Holds one device entry for a list adapter. The id and name are fixed, while the selected and
 * connecting flags can change. Equality and hashing cover all four fields, so toggling a flag
 * changes both. A model kept in a hash set is then not found after a flag flips.
 */
package com.lansaren.dimensionplus.model

import com.calroto.android.rsadapter.IRsAdapterModel

class DeviceModel(
    val id: String,
    val name: String,
    var selected: Boolean,
    var isConnecting: Boolean
) : IRsAdapterModel {

    override fun getDataStyle(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceModel) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (selected != other.selected) return false
        return isConnecting == other.isConnecting
    }

    /**
     * Mixes fields with the multiplier 31, counting each boolean as 1 or 0, in the same order
     * equals checks them.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (selected) 1 else 0)
        result = 31 * result + (if (isConnecting) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DeviceModel(id=$id, name=$name, selected=$selected, isConnecting=$isConnecting)"
    }

}
