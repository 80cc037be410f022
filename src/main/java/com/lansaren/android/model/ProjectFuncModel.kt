/*
 * Holds one function entry of a project, filled by Gson from the keys type, title, subtitle, url,
 * enable and status. It is handed to the adapter library through IRsAdapterModel.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.calroto.android.rsadapter.IRsAdapterModel
import java.io.Serializable

@Keep
class ProjectFuncModel : Serializable, IRsAdapterModel {
    @SerializedName("type")
    var type: Int = -1

    @SerializedName("title")
    var title: String = ""


    @SerializedName("subtitle")
    var subtitle: String = ""


    @SerializedName("url")
    var url: String = ""

    @SerializedName("enable")
    var enable = false

    @SerializedName("status")
    var status: List<Int> = ArrayList()

    var switch = false
        set(value) {
            field = value
        }

    var linkInfo: LinkInfo? = null
        set(value) {
            field = value
        }

    var customId: Long = 0L

    /**
     * Every instance reports this same constant style.
     */
    override fun getDataStyle(): Int = -294484020
}
