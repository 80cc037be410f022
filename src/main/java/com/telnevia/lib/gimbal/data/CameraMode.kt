package com.telnevia.lib.gimbal.data

/**
 * 相机的模式信息。
 * @property model 相机模式
 * @property mode 相机当前模式，比如连拍mode，录像mode等
 * @property fwType 不同的模组固件类型
 */
data class CameraMode @JvmOverloads constructor(
        val model: Int,
        val mode: Int,
        val fwType: Int = -1
)
