package com.lansaren.android.model

/**
 * Snapshot of one upload task, keyed by uploadProjectId; progress is a var, so it can change
 * without copying the object.
 */
data class ProjectUploadResult(
    /**
     * 任务状态
     */
    val state: State,
    /**
     * 上传任务 id，作为识别上传任务的唯一标识
     */
    val uploadProjectId: String,
    var progress: Int = 0,
    val alreadyUploadedMsg: UploadedInfo? = null, /* 已上传的设备信息 */
    val fileMap: Map<String, Long>? = null, /* 文件与大小的映射 */
    val rsException: RsException? = null, /* 遇到的错误信息，如果没有错误信息，这个字段就是空 */
    val isResumeFlag: Boolean = false, /* 是否是从断点继续上传 */
    val alreadyUploadedScansBeforeUpload: List<String> = listOf(), //上传前已上传的scan ID集合
    val isAuto: Boolean = false, /* 是否自动上传 */
){
    enum class State{
        INIT,    // 初始化状态
        STARTED, // 任务开始
        PROGRESS, // 任务进度
        SERVER_PROGRESS, // 服务器处理进度
        CANCEL,  // 任务取消
        SUCCESS, // 任务成功
        FAIL;    // 任务失败
    }
}
