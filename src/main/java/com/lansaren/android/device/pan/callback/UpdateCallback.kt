/*
 * Listener for a version update that reports Float progress, then a success flag with a nullable
 * error.
 */
package com.lansaren.android.device.pan.callback

import com.lansaren.android.model.RsException

/**
 * 版本更新结果回调
 */
interface UpdateCallback {

    fun onProgress(progress: Float)

    fun onFinished(success: Boolean, error: RsException?)
}
