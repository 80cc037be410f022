/*
 * Receives capture outcomes: the shot file and its name, preview files with an optional index,
 * errors as RsException, and progress tagged with a stage.
 */
package com.lansaren.android.device.galois.callback

import com.lansaren.android.model.RsException
import java.io.File

interface ShootCallback {
    /**
     * 拍照成功
     */
    fun onShootSuccess(file: File, filename: String)

    /**
     * 拍摄预览图结果
     */
    fun onPreviewReady(file: File, filename: String, idx: Int? = null)

    /**
     * 当拍照出错时候，回调错误
     */
    fun onShootError(error: RsException)

    /**
     * 拍照进度，type 表示当前所处阶段
     */
    fun onShootProgress(progress: Int, type: ProgressType)

    /**
     * Passed to onShootProgress so that each progress value can be read per stage.
     */
    enum class ProgressType {

        /**
         * 指拍照阶段
         */
        SHOOTING,

        /**
         * 指拍照完成后的文件处理阶段
         */
        PREVIEW_FILE
    }
}
