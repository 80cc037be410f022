package com.lansaren.android.base

/**
 * Two floats: a screen or ground point (x, y), or a pair such as a ground position (a = x, b = z)
 * or a yaw/pitch rotation. [a]/[b] and [x]/[y] name the same two values.
 */
data class Float2 @JvmOverloads constructor(
    @JvmField var a: Float = 0f,
    @JvmField var b: Float = 0f
) {

    var x: Float
        get() = a
        set(value) {
            a = value
        }

    var y: Float
        get() = b
        set(value) {
            b = value
        }
}
