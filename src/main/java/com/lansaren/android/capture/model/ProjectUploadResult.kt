/*
 * Carries one capture project's upload report: its id, the stage it has reached, a progress number
 * that defaults to 0, and an exception that stays null unless one is given.
 */
package com.lansaren.android.capture.model

import androidx.annotation.Keep

import com.lansaren.android.capture.CaptureException

/**
 * 上传项目的结果
 */
@Keep
data class ProjectUploadResult(
    /**
     * 项目Id
     */
    val projectId: String,
    /**
     * 项目上传状态
     */
    val state: State,
    /**
     * 进度
     */
    val progress: Int = 0,
    /**
     * 上传/处理失败时的异常
     */
    val captureException: CaptureException? = null
) {
    enum class State {
        /*初始*/
        INIT,

        /*开始*/
        START,

        /*进度更新*/
        PROGRESS,

        /*成功*/
        SUCCESS,

        /*失败*/
        FAILED,
    }
}
