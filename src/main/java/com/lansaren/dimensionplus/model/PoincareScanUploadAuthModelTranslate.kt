/*
 * A serializable holder of three nullable strings, nested as translate inside the upload auth
 * model.
 */
package com.lansaren.dimensionplus.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * PoincareScanUpload 的Auth元信息Translate
 */
@Keep
class PoincareScanUploadAuthModelTranslate : Serializable {
    var ak: String? = null
    var sk: String? = null
    var service: String? = null
}
