package com.lansaren.android.device.galois.model

/**
 * 拍摄流程阶段
 */
enum class ShootStage {
    /**
     * 执行拍摄
     */
    EXECUTE_SHOOT,

    /**
     * 检查拍摄状态
     */
    CHECK_SHOOT_STATUS,

    /**
     * 下载预览文件
     */
    DOWNLOAD_PREFILE
}
