/*
 * Mutable holder of four string fields, with value equality, hashing and text form written out by
 * hand. Every lateinit field must be assigned before equals, hashCode or toString runs, or the
 * call throws UninitializedPropertyAccessException.
 */
package com.lansaren.android.device.poincare.entity

class PoincareSystemInfo {
    lateinit var DeviceSN: String
    lateinit var AddressWlan: String
    lateinit var VersionHardware: String
    lateinit var VersionOS: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PoincareSystemInfo) return false

        if (DeviceSN != other.DeviceSN) return false
        if (AddressWlan != other.AddressWlan) return false
        if (VersionHardware != other.VersionHardware) return false
        if (VersionOS != other.VersionOS) return false

        return true
    }

    /**
     * Folds the field hashes with multiplier 31 in declaration order, over the same fields equals
     * checks, so equal objects hash alike.
     */
    override fun hashCode(): Int {
        var result = DeviceSN.hashCode()
        result = 31 * result + AddressWlan.hashCode()
        result = 31 * result + VersionHardware.hashCode()
        result = 31 * result + VersionOS.hashCode()
        return result
    }

    override fun toString(): String {
        return "PoincareSystemInfo(DeviceSN=$DeviceSN, AddressWlan=$AddressWlan, VersionHardware=$VersionHardware, VersionOS=$VersionOS)"
    }
}
