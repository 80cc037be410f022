package com.lansaren.android.capture.model

import androidx.annotation.Keep
import com.lansaren.android.capture.CaptureException
import com.lansaren.android.capture.ProjectStatus

/**
 * 查询项目状态信息
 */
@Keep
data class ProjectStatusResult(
    /**
     * 项目ID
     */
    val projectId: String,
    /**
     * 项目状态
     */
    val projectStatus: ProjectStatus,
    /**
     * 进度，默认为 0
     */
    val progress: Int = 0,
    /**
     * 异常，为空代表成功
     */
    val captureException: CaptureException? = null,
)
