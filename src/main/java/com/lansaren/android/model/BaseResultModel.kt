/*
 * Wraps a generic gateway response with code, status, payload, error-dialog data and request
 * tracing ids.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.lansaren.android.utils.JsonUtil
import java.io.Serializable

/**
 *
 * 网关定义
 */
@Keep
data class BaseResultModel<T>(val code: Int = 0, var status: String, var data: T) :
    Serializable {

    /**
     * Has no serialized name, so Gson matches the JSON key cost.
     */
    var cost: Int = 0
    //组成错误弹窗的data
    @SerializedName("error_data")
    var errorData: TipDataModel? = null

    @SerializedName("business_code")
    var businessCode: String = ""


    @SerializedName("osi_request_id")
    var osiRequestId: String = ""

    @SerializedName("request_id")
    var requestId: String = ""

    @SerializedName("trace_id")
    var traceId: String = ""

    /**
     * Both a zero code and non-null data are required; code 0 with null data fails.
     */
    fun isOk(): Boolean {
        return code == 0 && data != null
    }

    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)

    }
}
