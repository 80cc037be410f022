/*
 * Mutable record of three lateinit strings and two Int counts that default to 0, compared, hashed
 * and printed by value over all five fields.
 */
package com.lansaren.android.device.poincare.entity

class Storage {
    lateinit var Capacity: String
    lateinit var FileSystem: String
    lateinit var MountPoint: String
    var Total: Int = 0
    var Used: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Storage) return false

        if (Capacity != other.Capacity) return false
        if (FileSystem != other.FileSystem) return false
        if (MountPoint != other.MountPoint) return false
        if (Total != other.Total) return false
        if (Used != other.Used) return false

        return true
    }

    override fun hashCode(): Int {
        var result = Capacity.hashCode()
        result = 31 * result + FileSystem.hashCode()
        result = 31 * result + MountPoint.hashCode()
        // Ints are added unchanged: with the other fields fixed, raising Used by 1 raises the hash
        // by 1, and raising Total by 1 raises it by 31, wrapping on overflow.
        result = 31 * result + Total
        result = 31 * result + Used
        return result
    }

    /**
     * Labels the fields in lower snake case rather than by property name, so log text reads
     * capacity=... instead of Capacity=....
     */
    override fun toString(): String {
        return "Storage(capacity=$Capacity, file_system=$FileSystem, mount_point=$MountPoint, total=$Total, used=$Used)"
    }
}
