package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * @property algorithmState 算法状态
 * @property projectId 项目id
 * @property scanId 扫描id
 * @property score 拍摄分数
 * @property gimbalOperationState 云台操作状态，默认为 right
 * @property exception 发生的错误，没有错误时为 null
 * @property algorithmErrorCode 算法出错code错误，0正常
 * @property qualityCheckResult 扫描质检结果
 * @property qualityErrorOrientation 质检结果不为 OK 时，出现问题的方向
 * @property qualityCheckErrorJson 质检结果传给拍摄 json
 */
data class GeneratePanoramaResult(
    val algorithmState: AlgorithmState,
    val projectId: String,
    val scanId: String,
    val score: Float = -1F,
    val gimbalOperationState: GimbalOperationStatus = GimbalOperationStatus.RIGHT,
    val exception: RsException? = null,
    val algorithmErrorCode: Int? = 0,
    val qualityCheckResult: PanoramaQualityCheckResult = PanoramaQualityCheckResult.OK,
    val qualityErrorOrientation: Double = 0.0,
    val qualityCheckErrorJson: String = ""
)
