/*
 * Holds three nullable, mutable values for a capture: timestamp, angle and speed.
 */
package com.lansaren.android.camera

class PanCameraParams(
    /**
     * 当前时间戳
     */
    var timestamp: Long?,

    /**
     * 拍照时的变焦值
     */
    var angle: Float?,

    /**
     * 拍照时转盘的速度
     */
    var speed: Int?
)
