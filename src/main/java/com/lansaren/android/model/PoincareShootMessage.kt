package com.lansaren.android.model

/**
 * 扫描状态消息触发类
 *
 * @property id 扫描id
 */
sealed class PoincareShootMessage(val id: String) {

    /**
     * 扫描初始化开始信息
     *
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     */
    data class ShootInitStart(
        val shootParam: PoincareShootParam
    ) : PoincareShootMessage(shootParam.id)

    /**
     * 扫描初始化失败信息
     *
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     * @param rsException 扫描初始化异常原因
     */
    data class ShootInitFailed(
        val shootParam: PoincareShootParam,
        val rsException: RsException,
    ) : PoincareShootMessage(shootParam.id)

    /**
     * 扫描中信息
     *
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     */
    data class Shooting(
        val shootParam: PoincareShootParam
    ) : PoincareShootMessage(shootParam.id)

    /**
     * 扫描进度的更新消息
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     * @param progress 扫描进度
     * @param shootTime 扫描时间
     * @param shootDistance 扫描距离 m
     * @param shootSpeed 扫描速度 m/s
     * @param rtkStatus RTK状态
     * @param scanByteSize 扫描文件byte大小
     */
    data class ShootProgress(
        val shootParam: PoincareShootParam, val progress: Int,
        val shootTime: Int, val shootDistance: Double, val shootSpeed: Double,
        val rtkStatus: Int, val scanByteSize: Long,
    ) : PoincareShootMessage(shootParam.id)

    /**
     * 扫描未结束异常
     *
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     * @param rsException 扫描异常原因
     */
    data class ShootNotFailError(
        val shootParam: PoincareShootParam,
        val rsException: RsException,
    ) : PoincareShootMessage(shootParam.id)

    /**
     * 下载扫描产物文件后的结果
     *
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     * @param isSuccess 是否成功
     * @param downloadDurationMs 下载耗时
     * @param fileName 下载文件名
     * @param fileSize 下载文件大小
     */
    data class ShootDownloadProductFileCompletion(
        val shootParam: PoincareShootParam,
        val isSuccess: Boolean,
        val downloadDurationMs: Long,
        val fileName: String,
        val fileSize: Long,
    ) : PoincareShootMessage(shootParam.id)

    /**
     * 扫描流程结束信息
     *
     * @param scanId 扫描id
     */
    data class ShootFinishing(
        val scanId: String
    ) : PoincareShootMessage(scanId)

    /**
     * 扫描失败信息
     *
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     * @param rsException 扫描异常原因
     */
    data class ShootFailed(
        val shootParam: PoincareShootParam,
        val rsException: RsException,
    ) : PoincareShootMessage(shootParam.id)

    /**
     * 扫描完成信息
     *
     * @param shootParam Poincare扫描数据[PoincareShootParam]信息
     */
    data class ShootFinished(
        val shootParam: PoincareShootParam
    ) : PoincareShootMessage(shootParam.id)


    /**
     * 扫描Resume开始
     *
     * @param scanId 扫描id
     */
    data class ShootResumeStart(
        val scanId: String
    ) : PoincareShootMessage(scanId)

    /**
     * 扫描Resuming
     *
     * @param scanId 扫描id
     */
    data class ShootResuming(
        val scanId: String
    ) : PoincareShootMessage(scanId)

    /**
     * 扫描Resume失败
     *
     * @param scanId 扫描id
     * @param rsException Resume异常原因
     */
    data class ShootResumeFail(
        val scanId: String,
        val rsException: RsException,
    ) : PoincareShootMessage(scanId)

    /**
     * 扫描Resume成功
     *
     * @param scanId 扫描id
     */
    data class ShootResumeSuccess(
        val scanId: String
    ) : PoincareShootMessage(scanId)
}
