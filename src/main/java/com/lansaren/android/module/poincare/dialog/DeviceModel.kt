/*
 * Adapter row model for one device, holding a fixed id and name plus mutable selection and
 * connecting flags. getDataStyle always returns style 0.
 */
package com.lansaren.android.module.poincare.dialog

import com.calroto.android.rsadapter.IRsAdapterModel

class DeviceModel(
    val id: String,
    val name: String,
    var isSelected: Boolean,
    var isConnecting: Boolean
) : IRsAdapterModel {

    override fun getDataStyle(): Int {
        return 0
    }

    override fun toString(): String {
        return "DeviceModel(id=$id, name=$name, selected=$isSelected, isConnecting=$isConnecting)"
    }

    /**
     * All four fields feed the hash in the usual 31-multiplier way. Changing isSelected or
     * isConnecting therefore changes the hash, and a model already stored in a hash-based set or
     * map will no longer be found after such a change.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (if (isSelected) 1 else 0)
        result = 31 * result + (if (isConnecting) 1 else 0)
        return result
    }

    /**
     * Two models are equal only when id, name and both flags all match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceModel) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (isSelected != other.isSelected) return false
        if (isConnecting != other.isConnecting) return false

        return true
    }
}
