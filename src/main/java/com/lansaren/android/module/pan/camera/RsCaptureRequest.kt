/*
 * Describes a capture request that pairs a deadline timestamp with output-file options and the
 * callback told the save result. Equality and hashing use all three fields, so requests match by
 * value.
 */
package com.lansaren.android.module.pan.camera

import com.lansaren.android.module.pan.camera.imagesaver.ImageSaver
import com.lansaren.android.module.pan.camera.imagesaver.OutputFileOptions

/**
 * 拍照请求
 */
class RsCaptureRequest(

    /**
     * 本次拍照请求的截止时间点
     */
    val takeDeadline: Long,

    /**
     * 用于获取图片要保存到的路径信息
     */
    val outputFileOptions: OutputFileOptions,

    /**
     * 图片保存结果的回调
     */
    val imageSavedCallback: ImageSaver.OnImageSavedCallback,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RsCaptureRequest) return false

        // The cheap Long comparison runs first; the options and callback comparisons rely on those
        // types' own equals.
        if (takeDeadline != other.takeDeadline) return false
        if (outputFileOptions != other.outputFileOptions) return false
        if (imageSavedCallback != other.imageSavedCallback) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash folds the same three fields with multiplier 31, keeping it consistent with
        // equals for hash-based collections.
        var result = takeDeadline.hashCode()
        result = 31 * result + outputFileOptions.hashCode()
        result = 31 * result + imageSavedCallback.hashCode()
        return result
    }

    override fun toString(): String {
        return "RsCaptureRequest(takeDeadLine=$takeDeadline, outputFileOptions=$outputFileOptions, imageSavedCallback=$imageSavedCallback)"
    }
}
