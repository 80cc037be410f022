/*
 * Reports whether the bound shoot device changed, carrying both the bound and the new device info,
 * either of which may be null.
 */
package com.lansaren.android.device

/**
 * 设备变更信息
 */
class DeviceChangeResult(
    val changed: Boolean,
    val bindDevice: ShootDeviceInfo?,
    val newDevice: ShootDeviceInfo?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeviceChangeResult) return false

        if (changed != other.changed) return false
        if (bindDevice != other.bindDevice) return false
        if (newDevice != other.newDevice) return false

        return true
    }

    /**
     * The hash starts at 1 when changed and 0 when not; a null device adds 0, so null devices hash
     * without error.
     */
    override fun hashCode(): Int {
        var result = if (changed) 1 else 0
        result = 31 * result + (bindDevice?.hashCode() ?: 0)
        result = 31 * result + (newDevice?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DeviceChangeResult(changed=$changed, bindDevice=$bindDevice, newDevice=$newDevice)"
    }
}
