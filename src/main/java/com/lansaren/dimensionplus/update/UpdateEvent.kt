package com.lansaren.dimensionplus.update

/**
 * Steps of the update flow, from INIT to INSTALL or CLOSE.
 */
enum class UpdateEvent {
    INIT,               // 更新状态初始化
    START_DOWNLOAD,     // 开始下载
    DOWNLOAD_PROGRESS,  // 下载进度
    DOWNLOAD_COMPLETE,  // 下载完成
    DOWNLOAD_FAILED,    // 下载失败
    INSTALL,            // 点击更新
    CLOSE               // 关闭对话框
}
