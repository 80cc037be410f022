package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

/**
 * <pre>
 * over: 计算的结果，包括计算状态信息和矩阵
 * </pre>
 */
data class IncrementalAlignResult(
    /**
     * sdk的计算状态 SUCCESS 或 FAILED
     */
    var algorithmState: AlgorithmState,
    /**
     * 项目id
     */
    val projectId: String,
    /**
     * 扫描id
     */
    val scanId: String,
    /**
     * 楼层
     */
    val floorLevel: String,
    /**
     * floorLevel参数中包含 # 时使用的，为 scanId 找到所在的楼层，找不到时为空字符串
     */
    val referredScanId: String = "",
    /**
     * floorLevel参数中包含 # 时使用的，找到距离最近的 scanId ，找不到时为空字符串
     */
    val nearestScanId: String = "",
    /**
     * 3x4矩阵
     */
    val matrix: FloatArray,
    /**
     * 返回plyFileType，用于判断必须差分，优化请求发送给服务器
     */
    val plyFileType: Int? = null,
    /**
     * sdk的计算状态是 FAILED 时，会包含异常信息
     */
    var exception: RsException? = null,
    /**
     * 是否是闭环
     */
    val isLoop: Boolean = false,
    /**
     * 是否使用pc(与/AlgorithmConfig.use_pcr配合使用)
     */
    val usePcr: Boolean = false,
    /**
     * 由扫描组主动发送结果的sn
     */
    val workerFlag: String = "-1",
    /**
     * 是否需要进行楼层矫正
     */
    val needFloorAlign: Boolean = false,
) {
    // 实际要处理的 floorLevel，初始为 floorLevel
    var workingFloorLevel = floorLevel
    /**
     * Overridden because a data class prints a FloatArray as an object reference; contentToString
     * lists all 12 values of the 3x4 matrix. workingFloorLevel is declared in the body, so it is
     * left out of this string, equals and copy, and starts again from floorLevel on each copy.
     */
    override fun toString(): String {
        return "IncrementalAlignResult(algorithmState=$algorithmState, projectId=$projectId, scanId=$scanId, floorLevel=$floorLevel, referredScanId=$referredScanId, nearestScanId=$nearestScanId, matrix=${matrix.contentToString()}, plyFileType=$plyFileType, exception=$exception, isLoop=$isLoop, use_pcr=$usePcr, workerFlag=$workerFlag, needFloorAlign=$needFloorAlign)"
    }


}
