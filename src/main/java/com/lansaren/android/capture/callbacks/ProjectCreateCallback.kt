package com.lansaren.android.capture.callbacks

import androidx.annotation.Keep
import com.lansaren.android.capture.model.ProjectCreateResult

/**
 * 创建项目并录制完成后输出的结果
 */
@Keep
interface ProjectCreateCallback {
    /**
     * 创建项目成功并且录制完成后回调
     * @param result ProjectCreateResult 包含项目 ID，异常，携带参数
     */
    fun onResult(result: ProjectCreateResult)
}
