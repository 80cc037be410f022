package com.lansaren.android.capture.callbacks

import androidx.annotation.Keep
import com.lansaren.android.capture.CaptureException

/**
 * Only onError must be implemented; onGenerate, onExit and onEntered default to doing nothing, so
 * subclasses override just the events they need.
 */
@Keep
abstract class ProjectShootResult {
    /**
     * 正常录制结束后回调
     * @param projectId 项目 ID
     */
    open fun onGenerate(projectId: String) {
    }

    /**
     * 拍摄流程异常打断时回调
     * @param projectId 项目 ID
     * @param canRetry 是否可以重试
     * @param exception 异常类
     */
    abstract fun onError(projectId: String, canRetry:Boolean, exception: CaptureException)

    /**
     * 拍摄（进程）生命周期退出时回调
     * @param projectId 项目 ID
     * @param canShoot 分析流畅度
     * @param exception 异常，为空代表成功
     */
    open fun onExit(projectId: String, canShoot:Boolean, exception: CaptureException?) {

    }

    /**
     * 进入录制界面时回调
     * @param projectId 项目 ID
     */
    open fun onEntered(projectId: String){

    }
}
