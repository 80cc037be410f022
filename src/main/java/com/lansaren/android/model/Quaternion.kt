package com.lansaren.android.model

/**
 * A device orientation as a unit quaternion (x, y, z, w). The text form is one line
 * "x y z w" ended by a newline, as written after each picture name into imu.txt.
 */
data class Quaternion(
    val x: Float,
    val y: Float,
    val z: Float,
    val w: Float
) {
    override fun toString(): String {
        return "$x $y $z $w\n"
    }
}
