package com.lansaren.android.device

import com.lansaren.android.model.RsException

import java.io.File

/**
 * 拍摄结果
 */

data class ShootResult(
    /**
     * 完成阶段
     */
    val stage: Stage,
    /**
     * 当前拍摄参数，可能为 null
     */
    val shotConfig: GaloisShotConfig? = null,
    /**
     * 进度
     */
    val progress: Int = 0,

    /**
     * 目标文件夹路径
     */
    val workDir: File? = null,
    val scanId: String = "",

    val streamPlyStatus: Int? = null,

    // 失败时的错误信息
    val exception: RsException? = null,

    /* 是否是 galois p4 相机 */
    val isGaloisP4: Boolean = false,

    /* 下载的 tar 包是否为完整文件 */
    val isFullFile: Boolean = false,
) {
    /**
     * 拍摄状态
     */
    enum class Stage {
        /**
         * 开始
         */
        STARTED,

        /**
         * 拍摄中
         */
        SHOOTING,

        /**
         * 拍摄结束
         */
        SHOOTING_FINISH,

        /**
         * 拍摄结束完成
         */
        SHOOTING_DONE,

        /**
         * 创建文件结束
         */
        FILE_CREATED,

        /**
         * 文件下载中
         */
        DOWNLOADING,

        /**
         * 拍摄完成
         */
        DONE,

        /**
         * 失败
         */
        FAILED,

        /**
         * 取消
         */
        CANCELED,
    }
}
