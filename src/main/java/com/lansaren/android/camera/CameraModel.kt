/*
 * Holds one camera's description: facing, horizontal and vertical field of view, supported output
 * sizes, Camera2 id and image format, along with a readable summary of them.
 */
package com.lansaren.android.camera

import android.graphics.ImageFormat
import android.util.Size

class CameraModel {
    /**
     * 是否前置摄像头
     */
    var frontCamera: Boolean = false

    /**
     * 水平方向视场角
     */
    var hfov: Float = 0F

    /**
     * 垂直方向视场角
     */
    var vfov: Float = 0F

    /**
     * 支持的拍摄尺寸
     */
    var outputSizes: Array<Size>? = null

    /**
     * Camera2 相机id
     */
    var cameraId: String = ""

    /**
     * 图片格式 默认：ImageFormat.JPEG
     */
    var imageFormat: Int = ImageFormat.JPEG

    override fun toString(): String {
        val cameraType = if (frontCamera) "前置摄像头" else "后置摄像头"
        // ratioFov is Float division, so with the default vfov of 0 it prints NaN or Infinity
        // instead of throwing.
        return "CameraModel(cameraId='$cameraId', $cameraType " +
                ", hfov=$hfov, vfov=$vfov,ratioFov = ${hfov / vfov} outputSizes=${outputSizes?.contentToString()})"
    }


}
