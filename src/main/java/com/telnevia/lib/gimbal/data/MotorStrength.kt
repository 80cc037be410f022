/*
 * Holds mutable strength values for the course, pitch and roll axes, with clone returning a
 * shallow copy.
 */
package com.telnevia.lib.gimbal.data

data class MotorStrength (var course: Int, var pitch: Int, var roll: Int): Cloneable {
    @Throws(ClassCastException::class, CloneNotSupportedException::class)
    public override fun clone(): MotorStrength {
        return super.clone() as MotorStrength
    }
}
