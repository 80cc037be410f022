/*
 * Immutable record of one job's parameters: a target file, identifiers, a storage path, a version,
 * and flags and lists governing file deletion and validation, printable as JSON.
 */
package com.ellario.android.viewmodel.helper.derived

import androidx.annotation.Keep
import com.lansaren.android.utils.JsonUtil
import java.io.File

@Keep
data class ZipEntity(
    val zipParams: ZipParams?,
    val targetFile: File,
    val id: String,
    val s3Path: String,
    val dbVersion: String,
    val scanId: String?,
    val deleteWhenUploadFinish: Boolean,
    val needValidate: List<File>?,
    val isPoincareDeviceProduct: Boolean = false,
    var deleteWhenUploadSuccess: MutableList<String> = mutableListOf(),
    val mosaicCubeMaskEntity: Map.Entry<String, String>? = null,
) {
    /**
     * Returns JSON of the current property values, including whatever deleteWhenUploadSuccess
     * holds at that moment.
     */
    override fun toString(): String {
        return JsonUtil.jsonFromObject(this)
    }
}
