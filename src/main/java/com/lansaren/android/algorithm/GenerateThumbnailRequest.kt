package com.lansaren.android.algorithm

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel

/**
 * @property deviceType 设备类型
 * @property ProjectModel 项目数据模型
 */
data class GenerateThumbnailRequest(
    var deviceType: DeviceType,
    var ProjectModel: ProjectModel
)
