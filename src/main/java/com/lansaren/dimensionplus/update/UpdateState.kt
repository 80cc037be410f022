package com.lansaren.dimensionplus.update

/**
 * Dialog states; the FORCE_ states never show the close icon.
 */
enum class UpdateState {
    FORCE_NORMAL,       // 强制更新
    UN_FORCE_NORMAL,    // 提示更新
    FORCE_DOWNLOAD,     // 强制下载
    UN_FORCE_DOWNLOAD,  // 下载更新
    DOWNLOAD_COMPLETE,  // 下载完成
    DOWNLOAD_FAILED;    // 下载失败
}
