package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

/**
 * @property projectId 项目id
 * @property scanId 扫描id
 * @property isGenerateFusionPly 是否生成融合后 ply
 * @property enableColorProc 是否启用颜色校正
 * @property colorProcParam 颜色校正参数
 * @property plyMode  PLY 格式
 */
data class GeneratePlyRequest(
    val deviceType: DeviceType,
    val projectId: String,
    val scanId: String,
    val plyMode: PlyMode = PlyMode.PLY_4M,
    val isGenerateFusionPly: Boolean = false,
    val enableColorProc: Boolean = false,
    val colorProcParam: String = "",
    val logPath: String = "",
    val voxelSize: String = ""
)
