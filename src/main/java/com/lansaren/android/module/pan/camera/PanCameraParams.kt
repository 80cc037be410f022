package com.lansaren.android.module.pan.camera

/**
 * 拍照参数
 */
class PanCameraParams(

    /**
     * 拍照 (一组或者是一张图片) 的 deadline 时间戳。
     */
    var deadline: Long?,

    /**
     * 拍照时的水平视场角。
     */
    var fov: Float?,

    /**
     * 拍照时输出的质量。
     */
    var quality: Int?,
) {

    /**
     * 拍照输出的宽高比，默认为 -1。
     */
    var ratio: Float? = -1f
}
