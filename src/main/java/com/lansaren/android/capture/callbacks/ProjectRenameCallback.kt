package com.lansaren.android.capture.callbacks

import androidx.annotation.Keep
import com.lansaren.android.capture.model.ProjectRenameResult

/**
 * 通过ID重命名项目
 */
@Keep
interface ProjectRenameCallback {
    /**
     * 重命名项目结束后回调，无论成功失败
     * @param result ProjectRenameResult 包含项目 ID，异常，携带参数
     */
    fun onResult(result: ProjectRenameResult)
}
