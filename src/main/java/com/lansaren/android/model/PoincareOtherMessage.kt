package com.lansaren.android.model

/**
 * 与任务上传下载无关的其他通信信息
 *
 */
open class PoincareOtherMessage
