/*
 * Response to a project submission, mapping task_id, project_path, db_version and create_time onto
 * string fields that default to empty.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class ProjectSubmitResponseModel {

    @SerializedName("task_id")
    var taskId = ""

    @SerializedName("project_path")
    var projectPath = ""

    @SerializedName("db_version")
    var dbVersion = ""

    @SerializedName("create_time")
    var createTime = ""

}
