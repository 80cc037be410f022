/*
 * Internal value holder that pairs a project name and device type with an offline id and a server
 * id, compared field by field.
 */
package com.lansaren.android.manage.project

import com.lansaren.android.model.DeviceType

internal class LocalCreateModel(
    val name: String,
    val deviceType: DeviceType,
    val offLineId: String,
    val serverId: String
){
    /**
     * Two instances are equal only when all four fields match, and the same reference returns true
     * at once.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LocalCreateModel) return false

        if (name != other.name) return false
        if (deviceType != other.deviceType) return false
        if (offLineId != other.offLineId) return false
        if (serverId != other.serverId) return false

        return true
    }

    /**
     * Combines the four field hashes with the multiplier 31, in the same order equals checks them,
     * so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + deviceType.hashCode()
        result = 31 * result + offLineId.hashCode()
        result = 31 * result + serverId.hashCode()
        return result
    }

    override fun toString(): String {
        return "LocalCreateModel(name=$name, deviceType=$deviceType, offLineId=$offLineId, serverId=$serverId)"
    }
}
