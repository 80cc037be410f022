/*
 * Holds one camera's ID, horizontal and vertical field of view, facing, supported output sizes and
 * capture buffer size in mutable fields with defaults. toString renders all of them for logging.
 */
package com.lansaren.android.module.pan.camera

import android.util.Size
import com.lansaren.android.base.RsBase
import com.lansaren.android.module.pan.R
import java.util.Arrays

/**
 * 摄像头 Model，用于表示保存摄像头相关信息使用
 */
class CameraModel {

    /**
     * 摄像头 ID
     */
    var cameraId: String = ""

    /**
     * 摄像头水平视场角
     */
    var hfov: Float = 0f

    /**
     * 摄像头垂直视场角
     */
    var vfov: Float = 0f

    /**
     * 是否是前置摄像头
     */
    var front: Boolean = false

    /**
     * 摄像头支持的输出尺寸
     */
    var outputSizes: Array<Size>? = null

    /**
     * 摄像头拍照的 bufferSize，默认是256
     */
    var bufferSize: Int = 256

    override fun toString(): String {
        // The facing label comes from application string resources reached through
        // RsBase.instance.
        val frontOrBackCamera = if (front){
            RsBase.instance.getApplication().getString(R.string.pan_shot_front_camera)
        }
        else {
            RsBase.instance.getApplication().getString(R.string.pan_shot_back_camera)
        }
        // ratioFov is hfov/vfov in float, for example 60/45 prints 1.3333334, and the default 0/0
        // prints NaN.
        return "CameraModel(cameraId='$cameraId', $frontOrBackCamera " +
                ", hfov=$hfov, vfov=$vfov" +
                ",ratioFov = ${hfov/vfov}"+
                " outputSizes=${outputSizes?.contentToString()})"
    }
}
