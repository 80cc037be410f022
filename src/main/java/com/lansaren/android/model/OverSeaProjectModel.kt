/*
 * Holds one project's data as read from JSON by Gson, with @SerializedName giving the key for most
 * fields, plus app-side state such as selection, upload progress and scan, feature and floor
 * lists. Fields without @SerializedName keep their Kotlin names if serialized. As an
 * IRsAdapterModel it reports one fixed data style for every instance. Equality and hashing rest
 * only on projectId and serverProjectId, so two instances with the same ids but different names
 * compare equal.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.base.R
import com.lansaren.android.base.RsBase
import com.lansaren.android.device.ShootDeviceInfo
import com.calroto.android.rsadapter.IRsAdapterModel
import java.io.Serializable

@Keep
class OverSeaProjectModel : Serializable, IRsAdapterModel {
    /**
     * Returns the companion's type for every instance.
     */
    override fun getDataStyle(): Int = type

    companion object {
        val type = 1087118256
    }

    var projectId = ""

    @SerializedName("name")
    var projectName: String = ""
        get() {
            // 名称为空时使用默认的“未命名项目”
            if (field.isEmpty()) {
                // The default text is stored back into the field, so later reads return it without
                // another lookup and the field is never empty again. The first read of an empty
                // name needs RsBase.application to be set.
                field = RsBase.application.resources.getString(R.string.rs_text_unnamed_project)
            }
            return field
        }

    @SerializedName("resource_code")
    var resourceCode: String = ""//资源码

    @SerializedName("project_id")
    var serverProjectId: String = ""//服务器projectId

    @SerializedName("create_time")
    var projectCreateTime: String = ""

    @SerializedName("create_timestamp")
    var createTime: Long = 0

    @SerializedName("modify_time")
    var projectModifyTime: String = ""

    @SerializedName("modify_timestamp")
    var modifyTime: Long = 0

    @SerializedName("share_switch")
    var shareSwitch: Boolean = false

    @SerializedName("gyroscope_enable")
    var gyroscopeEnable: Boolean = false

    @SerializedName("shotType")
    var shotType: Int = 0

    @SerializedName("is_example")
    var isExample: Boolean = false

    @SerializedName("vr_url")
    var vrUrl: String = ""

    @SerializedName("project_detail_url")
    var projectDetailUrl: String = ""

    @SerializedName("cover_image_url")
    var coverImageUrl: String = ""

    @SerializedName("project_preview_url")
    var projectPreviewUrl: String = ""

    @SerializedName("title_picture_url")
    var titlePictureUrl: String = ""

    @SerializedName("status")
    var status: Int = 1020

    @SerializedName("remark_text")
    var remarkText: String = ""

    @SerializedName("share_description")
    var shareDescription: String = ""//分享描述

    @SerializedName("share_mini_program_picture_url")
    var shareMiniProgramPictureUrl: String = ""//小程序分享封面

    @SerializedName("share_picture_url")
    var sharePictureUrl: String = ""//分享卡片封面

    @SerializedName("shoot_type")
    var shootType: Int = 0

    @SerializedName("is_active")
    var isActive: Boolean = false//是否是当前激活的项目

    @SerializedName("is_comment_unread")
    var isCommentUnread: Boolean = false//是否有评论未读

    /**
     * Raw code from JSON; deviceType turns it into a DeviceType.
     */
    @SerializedName("device_type")
    var device_type: Int = 0

    @SerializedName("view_count")
    var viewCount = 0//阅读次数
    var scanModels = arrayListOf<ScanModel>()
    var featureModels = arrayListOf<FeatureModel>()
    var floors = arrayListOf<FloorModel>() //楼层
    var isChecked = false//是否勾选标记
    var checkable = false
    var deviceInfo: ShootDeviceInfo? = null
    var dbVersion = ""
    var dbVersionIndex = 0
    var uploadProgress: Int = 0
    var identity = ""
    /**
     * Defaults to true, and nothing in this class changes it when projectName falls back to the
     * default text.
     */
    var isManualNamed: Boolean =
        true //判断是不是手动名字，默认为手动

    /**
     * Maps 1 to 4 to a DeviceType. Any other code, including the default 0 of a model whose JSON
     * had no device_type, throws IllegalArgumentException on read.
     */
    val deviceType: DeviceType
        get() = when (device_type) {
            1 -> DeviceType.PHONE
            2 -> DeviceType.OSCCAMERA
            3 -> DeviceType.PAN
            4 -> DeviceType.GALOIS
            else -> {
                throw IllegalArgumentException("不支持的拍摄类型")

            }
        }


    /**
     * Two models are equal when both projectId and serverProjectId match, so "" and "" on both
     * sides also counts as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OverSeaProjectModel) return false
        if (projectId != other.projectId) return false
        if (serverProjectId != other.serverProjectId) return false
        return true
    }

    /**
     * Built from the same two ids as equals, as 31 * projectId hash + serverProjectId hash, so
     * equal models hash alike.
     */
    override fun hashCode(): Int {
        var result = projectId.hashCode()
        result = 31 * result + serverProjectId.hashCode()
        return result
    }


}
