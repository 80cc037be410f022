package com.lansaren.android.base

/**
 * Three floats: a world position or vector (x, y, z), or a screen point with depth.
 */
data class Float3 @JvmOverloads constructor(
    @JvmField var x: Float = 0f,
    @JvmField var y: Float = 0f,
    @JvmField var z: Float = 0f
)
