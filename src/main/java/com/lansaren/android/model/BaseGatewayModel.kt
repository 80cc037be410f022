/*
 * Wraps a generic gateway payload together with code, state and status fields mapped by Gson
 * serialized names.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil
import java.io.Serializable

@Keep
data class BaseGatewayModel<T>(var data: T) : Serializable {

    @SerializedName("code")
    var code: Int = 0

    @SerializedName("state")
    var state: String = ""

    @SerializedName("status")
    var status: String = ""


    /**
     * Renders the whole object, payload included, as JSON through JsonUtil.
     */
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
