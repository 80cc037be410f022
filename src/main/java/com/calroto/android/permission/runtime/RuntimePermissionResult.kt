/*
 * Holds one permission's outcome: whether it is granted, and whether it was denied with no further
 * prompt from the system. Equality and the 31-multiplier hash both use all three values.
 */
package com.calroto.android.permission.runtime

class RuntimePermissionResult(
    val permission: String,
    private val granted: Boolean,
    private val alwaysDenied: Boolean
) {

    fun isGranted() = granted

    fun isAlwaysDenied() = alwaysDenied

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RuntimePermissionResult) return false

        if (permission != other.permission) return false
        if (granted != other.granted) return false
        if (alwaysDenied != other.alwaysDenied) return false

        return true
    }

    override fun hashCode(): Int {
        var result = permission.hashCode()
        result = 31 * result + (if (granted) 1 else 0)
        result = 31 * result + (if (alwaysDenied) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "RuntimePermissionResult(permission=$permission, isGranted=$granted, isAwaysDenied=$alwaysDenied)"
    }


}
