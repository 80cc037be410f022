package com.lansaren.android.capture.callbacks

import androidx.annotation.Keep
import com.lansaren.android.capture.model.ProjectStatusResult

/**
 * 通过ID查询项目状态
 */
@Keep
interface ProjectStatusCallback {
    /**
     * 查询项目状态结束后回调
     * @param result ProjectStatusResult 包含项目 ID，项目状态，异常等
     */
    fun onResult(result: ProjectStatusResult)
}
