/*
 * Holds the mutable fields of one project upload record. They start as empty strings, a device
 * type of -1 and state INIT, and toString renders the whole object through
 * JsonUtil.jsonFromObject.
 */
package com.ellario.android.viewmodel.model

import androidx.annotation.Keep
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.utils.JsonUtil

/**
 * 项目上传记录
 */
@Keep
class ProjectUploadRecord {
    var startTime: Long = 0
    var uploadId: String = ""
    var sessionId: String = ""
    var projectId: String = ""
    var offLineId: String = ""
    var deviceType: Int = -1 // 当时采集数据的设备类型
    var state: ProjectUploadResult.State = ProjectUploadResult.State.INIT
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
