/*
 * Maps the JSON keys code, name and entity_extend onto an order's id, name and extension string.
 */
package com.lansaren.android.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class BindOrderModel(
    @SerializedName("code") var orderId: String,
    @SerializedName("name") var name: String

) : Serializable {

    @SerializedName("entity_extend")
    var entity_extend: String = ""

}
