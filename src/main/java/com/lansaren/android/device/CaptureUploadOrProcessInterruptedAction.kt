package com.lansaren.android.device

/**
 * 标记上一个拍摄项目的数据上传和结果处理中断
 */
class CaptureUploadOrProcessInterruptedAction(
    val projectId: String,
    val serverProjectId: String,
    val scanId: String,
    val state: UploadOrProcessState
)
