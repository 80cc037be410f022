/*
 * Holds one camera's id, facing, fields of view and output sizes; toString prints hfov/vfov, which
 * is NaN while both are still 0.
 */
package com.lansaren.android.utils

import android.util.Size

class CameraModel {
    var hfov = 0f
    var vfov = 0f
    var outputSizes: Array<Size>? = null
    var cameraId = ""
    var front = false
    var maxSize =  256

    override fun toString(): String {
        return "CameraModel(cameraId='$cameraId', ${if (front) "前置" else "后置"} , hfov=$hfov, vfov=$vfov,ratioFov = ${hfov / vfov} outputSizes=${outputSizes?.contentToString()})"
    }
}
