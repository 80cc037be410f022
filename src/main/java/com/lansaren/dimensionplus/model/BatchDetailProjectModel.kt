/*
 * Gson-mapped record of one project's status, server id, name, resource code and title picture
 * URL; absent JSON keys leave the zero or empty-string defaults.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class BatchDetailProjectModel {

    /**
     * 状态
     */
    @SerializedName("status")
    var status = 0

    /**
     * 服务端项目id
     */
    @SerializedName("project_id")
    var serverProjectId: String = ""

    /**
     * 项目名称
     */
    @SerializedName("name")
    var projectName: String = ""

    /**
     * 看房码
     */
    @SerializedName("resource_code")
    var resourceCode: String = ""


    /**
     * Read from title_picture_url and left empty when that key is missing.
     */
    @SerializedName("title_picture_url")
    var titlePictureUrl: String = ""

}
