/*
 * Holds course and pitch values for timelapse, with clone returning a shallow copy through
 * Object.clone.
 */
package com.telnevia.lib.gimbal.data

data class TimelapsePhotography(val courseValue: Int, val pitchValue: Int): Cloneable {
    @Throws(ClassCastException::class, CloneNotSupportedException::class)
    public override fun clone(): TimelapsePhotography {
        return super.clone() as TimelapsePhotography
    }
}
