/*
 * Holds the outcome of a manual alignment: state, identifiers, the 3x4 matrix, ply file type, loop
 * and pcr flags, an exception on failure, and refIds that can be passed into the next
 * ManualAlignRequest.
 */
package com.lansaren.android.algorithm

import com.lansaren.android.model.RsException

data class ManualAlignResult(
    /**
     * sdk的计算状态 SUCCESS 或 FAILED
     */
    val algorithmState: AlgorithmState,
    /**
     * 项目id
     */
    val projectId: String,
    /**
     * 扫描id，= pictureGroupSetId
     */
    val scanId: String,
    /**
     * 楼层
     */
    val floorLevel: String,
    /**
     * 3x4矩阵
     */
    val matrix: FloatArray,
    /**
     * 返回plyFileType，用于判断必须差分
     */
    val plyFileType: Int? = null,
    /**
     * 是否需要闭环
     */
    val isLoop: Boolean = false,
    /**
     * 是否使用pcr(与algorithmConfig.use_pcr配合使用)
     */
    val usePcr: Boolean = false,
    /**
     * 错误异常信息，只有在算法结果为 FAILED 时会有内容
     */
    val exception: RsException? = null,
    /**
     * 校正结果点云序列，可以用于下一次校正时使用
     * 如果返回包含多个点云序列id则需要在下次校正时，refIds中布置此处返回的序列
     */
    val refIds: List<String>? = null
) {
    /**
     * The matrix is written with contentToString so that logs show its twelve values rather than
     * an array identity.
     */
    override fun toString(): String {
        // Every property is printed, with usePcr shown under the label use_pcr.
        return "ManualAlignResult(algorithmState=$algorithmState, projectId=$projectId, scanId=$scanId, floorLevel=$floorLevel, matrix=${matrix.contentToString()}, plyFileType=$plyFileType, isLoop=$isLoop, use_pcr=$usePcr, exception=$exception, refIds=$refIds)"
    }
}
