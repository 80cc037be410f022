package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType

/**
 * @property projectId 项目id
 * @property deviceType 设备类型
 * @property scanId 扫描id
 * @property inputPath 输入图片路径
 * @property outputPath 全景图输出路径
 * @property panoImagePath 全景图路径
 * @property circleNumber 圆圈数
 * @property rotate 旋转角度
 * @property isUltraCamera 是否为 Ultra 镜头
 */
data class GeneratePanoramaRequest(
    val projectId: String,
    val deviceType: DeviceType,
    val scanId: String,
    val inputPath: String,
    val outputPath: String,
    val panoImagePath: String,
    val circleNumber: Int,
    val rotate: Int,
    var isUltraCamera: Boolean
)
