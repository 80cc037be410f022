package com.lansaren.android.capture.callbacks

import androidx.annotation.Keep
import com.lansaren.android.capture.model.ProjectUploadResult

/**
 * 上传项目至空间接口
 */
@Keep
interface ProjectUploadListener {
    /**
     * 上传数据结束后回调，无论成功失败
     *
     * @param result ProjectUploadResult 包含项目 ID，异常等
     */
    fun onResult(result: ProjectUploadResult)
}
