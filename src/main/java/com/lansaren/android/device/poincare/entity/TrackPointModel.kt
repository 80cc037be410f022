/*
 * Mutable point of seven Doubles, position, Roll, Pitch, Yaw and Time, all defaulting to 0.0, with
 * equality, hashing and text form written by hand.
 */
package com.lansaren.android.device.poincare.entity

class TrackPointModel {
    var X: Double = 0.0
    var Y: Double= 0.0
    var Z: Double= 0.0
    var Roll: Double= 0.0
    var Pitch: Double= 0.0
    var Yaw: Double= 0.0
    var Time: Double= 0.0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TrackPointModel) return false

        // Total-order comparison, so NaN equals NaN and 0.0 differs from -0.0
        if (X.compareTo(other.X) != 0) return false
        if (Y.compareTo(other.Y) != 0) return false
        if (Z.compareTo(other.Z) != 0) return false
        if (Roll.compareTo(other.Roll) != 0) return false
        if (Pitch.compareTo(other.Pitch) != 0) return false
        if (Yaw.compareTo(other.Yaw) != 0) return false
        if (Time.compareTo(other.Time) != 0) return false

        return true
    }

    /**
     * Double.hashCode works on the bit pattern, agreeing with the compareTo-based equals: a
     * default point hashes to 0, but X = -0.0 gives Int.MIN_VALUE, because its bits fold to
     * 0x80000000 and multiplying that by odd 31 leaves it unchanged.
     */
    override fun hashCode(): Int {
        var result = X.hashCode()
        result = 31 * result + Y.hashCode()
        result = 31 * result + Z.hashCode()
        result = 31 * result + Roll.hashCode()
        result = 31 * result + Pitch.hashCode()
        result = 31 * result + Yaw.hashCode()
        result = 31 * result + Time.hashCode()
        return result
    }

    override fun toString(): String {
        return "TrackPointModel(X=$X, Y=$Y, Z=$Z, Roll=$Roll, Pitch=$Pitch, Yaw=$Yaw, Time=$Time)"
    }
}
