package com.lansaren.android.capture.callbacks

import androidx.annotation.Keep
import com.lansaren.android.capture.model.ProjectDeleteResult

/**
 * 通过ID删除项目
 */
@Keep
interface ProjectDeleteCallback {
    /**
     * 删除项目结束后回调，无论成功失败
     * @param result ProjectDeleteResult 包含项目 ID，异常，携带参数
     *            captureException 不为空代表执行失败
     */
    fun onResult(result: ProjectDeleteResult)
}
