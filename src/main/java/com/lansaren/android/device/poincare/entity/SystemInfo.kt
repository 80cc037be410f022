/*
 * Mutable record of eleven fields: ten lateinit ones (strings, an untyped flag list and a Resource
 * from the galois model package) and a Boolean defaulting to false, with value equality, hashing
 * and text form written by hand. All ten lateinit fields must be set on both objects before
 * equals, hashCode or toString reads them, and equality here is only as strict as Resource's own
 * equals.
 */
package com.lansaren.android.device.poincare.entity

import com.lansaren.android.device.galois.model.Resource

class SystemInfo {
    lateinit var AddressEth: String
    lateinit var AddressWlan: String
    lateinit var DeviceSN: String
    var FactoryMode: Boolean = false
    lateinit var Flags: List<Any?>
    /**
     * Inside this class the bare name Resource in an expression means this property, while the
     * type annotation still names the imported class.
     */
    lateinit var Resource: Resource
    lateinit var SystemInitDate: String
    lateinit var UTCTime: String
    lateinit var Uname: String
    lateinit var VersionHardware: String
    lateinit var VersionOS: String

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SystemInfo) return false

        if (AddressEth != other.AddressEth) return false
        if (AddressWlan != other.AddressWlan) return false
        if (DeviceSN != other.DeviceSN) return false
        if (FactoryMode != other.FactoryMode) return false
        // List equality is element-wise and in order, so the same flags in a different order
        // compare unequal.
        if (Flags != other.Flags) return false
        if (Resource != other.Resource) return false
        if (SystemInitDate != other.SystemInitDate) return false
        if (UTCTime != other.UTCTime) return false
        if (Uname != other.Uname) return false
        if (VersionHardware != other.VersionHardware) return false
        if (VersionOS != other.VersionOS) return false

        return true
    }

    override fun hashCode(): Int {
        var result = AddressEth.hashCode()
        result = 31 * result + AddressWlan.hashCode()
        result = 31 * result + DeviceSN.hashCode()
        // A true FactoryMode contributes 1 and false contributes 0 before the next multiply by 31.
        result = 31 * result + (if (FactoryMode) 1 else 0)
        result = 31 * result + Flags.hashCode()
        result = 31 * result + Resource.hashCode()
        result = 31 * result + SystemInitDate.hashCode()
        result = 31 * result + UTCTime.hashCode()
        result = 31 * result + Uname.hashCode()
        result = 31 * result + VersionHardware.hashCode()
        result = 31 * result + VersionOS.hashCode()
        return result
    }

    override fun toString(): String {
        return "SystemInfo(AddressEth=$AddressEth, AddressWlan=$AddressWlan, DeviceSN=$DeviceSN, FactoryMode=$FactoryMode, Flags=$Flags, Resource=$Resource, SystemInitDate=$SystemInitDate, UTCTime=$UTCTime, Uname=$Uname, VersionHardware=$VersionHardware, VersionOS=$VersionOS)"
    }
}
