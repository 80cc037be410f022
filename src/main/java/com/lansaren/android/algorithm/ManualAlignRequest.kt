/*
 * Carries the parameters of a manual alignment request: project, scan and floor, a 3x4 matrix,
 * optional reference point-cloud ids, and optimisation, loop and pcr flags, plus a timestamp.
 */
package com.lansaren.android.algorithm

/**
 * <pre>
 * over:计算的请求参数
 * </pre>
 */
data class ManualAlignRequest constructor(
    /**
     * 原始projectId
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
     * 校正结果点云序列
     * 如果isOpt为true 或者开启跨楼层后依然找到多个点云序列，则需要填入此参数，按照对齐程度从高到低排列
     * 使用场景：1. 接口返回的点云序列只有一个且isOpt==false可省略此参数
     */
    val refIds: List<String>? = null,
    /**
     * 是否是优化，如果为true，表示需要refIds参数
     * 如果isOpt为false && usePcr为false，可以传递refIds为任意值或者null
     */
    val isOpt: Boolean = false,
    /**
     * 是否需要闭环
     */
    val isLoop: Boolean = false,
    /**
     * 是否使用pcr(与algorithmConfig.use_pcr配合使用)
     */
    val usePcr: Boolean = false,
    /**
     * 请求使用的时间戳
     */
    val timestamp: Int
) {
    /**
     * The generated data-class toString would print the FloatArray by identity, such as
     * [F@1b6d3586, so the matrix is written with contentToString as its values, such as [1.0, 0.0,
     * ...].
     */
    override fun toString(): String {
        // usePcr is printed under the label use_pcr.
        return "ManualAlignRequest(projectId=$projectId, scanId=$scanId, floorLevel=$floorLevel, matrix=${matrix.contentToString()}, refIds=$refIds, isOpt=$isOpt, isLoop=$isLoop, use_pcr=$usePcr, timestamp=$timestamp)"
    }
}
