/*
 * Upload auth metadata with a storage type, scan id and token info, where token_info starts as a
 * new AuthModel rather than null.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * PoincareScanUpload 的Auth元信息model
 */
@Keep
class PoincareScanUploadAuthModel : Serializable {
    var storage_type: String? = null

    var translate: PoincareScanUploadAuthModelTranslate? = null
    var scan_id:String?=null
    @SerializedName("token_info")
    var token_info: AuthModel = AuthModel()
}
