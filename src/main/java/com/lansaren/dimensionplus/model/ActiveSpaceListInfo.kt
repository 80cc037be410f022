/*
 * Gson-mapped list of spaces, together with the user's type and the charging_identity string. Each
 * ActiveItem is also an IRsAdapterModel, and its charging account type serves as its adapter view
 * type. Fields without @SerializedName, including selected, are matched by Gson under their own
 * names.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * Int fields default to -1 and strings to empty, so any key absent from the JSON leaves these
 * sentinel values in place.
 */
@Keep
class ActiveSpaceListInfo {

    /**
     * 用户类型
     */
    @SerializedName("user_type")
    var userType: Int = -1

    /**
     * 是否需要实名认证
     */
    @SerializedName("charging_identity")
    var chargingIdentity: String = ""

    /**
     * 空间列表
     */
    @SerializedName("list")
    val list: List<ActiveItem> = emptyList()

    /**
     * getDataStyle returns chargingAccountType, so items with the same charging account type share
     * a view type, and an item whose type was absent from the JSON reports -1.
     */
    class ActiveItem: IRsAdapterModel {

        /**
         * item的选中状态
         */
        var selected: Boolean = false

        // 空间id
        @SerializedName("resource_code")
        var resourceCode: String = ""

        // 空间名称
        @SerializedName("name")
        var name: String = ""

        // VR房源图片
        @SerializedName("picture_url")
        var pictureUrl: String = ""

        /**
         * 计费账号类型
         */
        @SerializedName("charging_account_type")
        var chargingAccountType: Int = -1

        /**
         * 创建时间
         */
        @SerializedName("create_time")
        var createTime: String = ""

        /**
         * 空间的 ProjectId
         */
        var projectId: String = ""

        /**
         * 空间的地址
         */
        var vrUrl: String = ""

        /**
         * 离线包的 ResourceCode
         */
        var offlineId: String = ""

        /**
         * 项目名称
         */
        var projectName: String = ""

        /**
         * VR状态
         */
        var status: Int = -1

        /**
         * Adapter的 ViewType
         */
        override fun getDataStyle(): Int = chargingAccountType
    }
}
