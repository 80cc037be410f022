package com.lansaren.android.capture.model

import androidx.annotation.Keep
import com.lansaren.android.capture.CaptureException
import com.lansaren.android.capture.Payload

/**
 * 删除项目输出的结果
 */
@Keep
data class ProjectDeleteResult(
    /**
     * 项目ID
     */
    val projectId: String,
    /**
     * 异常，为空代表成功
     */
    val captureException: CaptureException? = null,
    /**
     * 调用者携带的参数，未设置为空
     */
    val payload: Payload? = null
)
