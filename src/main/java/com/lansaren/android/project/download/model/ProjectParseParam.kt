package com.lansaren.android.project.download.model

import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel

/**
 * 解析项目时通过这个参数传入的project信息
 */
data class ProjectParseParam(
    var name: String,
    var serverProjectId: String,
    var offlineId: String,
    var deviceType: DeviceType,
    var model: ProjectModel
)
