/*
 * Project list response whose list getter fills in each project's creation and modify date strings
 * before returning the list, alongside plain source, sort and divide_id string fields.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.model.ProjectModel
import java.text.SimpleDateFormat
import java.util.Date

@Keep
class ProjectListResult {
    @SerializedName("is_commerce")
    var isCommerce = false

    var list: List<ProjectModel>? = null
        get() {
            // This runs on every read of list: a null list is returned as null, otherwise each
            // model is rewritten; times are seconds scaled to milliseconds, so 86400 formats as
            // 1970-01-02 in a UTC default zone.
            field?.let { list ->
                list.forEach { projectModel ->
                    try {
                        val sdf = SimpleDateFormat("yyyy-MM-dd")
                        val timeString = sdf.format(Date(projectModel.createTimeStr * 1000))
                        val modifyTimeStr = sdf.format(Date(projectModel.modifyTimeStr * 1000))
                        projectModel.projectCreateTime = timeString
                        projectModel.projectModifyTime = modifyTimeStr
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return field
        }
    var source = ""
    var orderby = ""
    var desc = ""
    @SerializedName("divide_id")
    var divideId = ""
}
