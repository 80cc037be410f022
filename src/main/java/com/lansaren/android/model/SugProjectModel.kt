/*
 * Holds one search-suggestion project entry whose fields are filled from JSON keys, and serves as
 * an adapter item through IRsAdapterModel.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel

/**
 * 描述：搜索关键字项目实体
 */
@Keep
class SugProjectModel : IRsAdapterModel {
    @SerializedName("project_id")
    var projectId: String = ""

    @SerializedName("work_code")
    var workCode: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("sugKey")
    var sugKey: String = ""

    /**
     * Returns the same fixed style constant for every instance, whatever the field values are.
     */
    override fun getDataStyle(): Int {
        return -1800904007
    }
}
