/*
 * Describes one file to transfer, with local and cloud paths, and prints itself as JSON.
 */
package com.lansaren.android.filetransfer.base

import androidx.annotation.Keep
import com.lansaren.android.model.ValidateFileDataModel
import com.lansaren.android.utils.JsonUtil

@Keep
data class FileEntity(
        val id: String,
        val path: String, // 本地路径
        val s3Path: String = "", // 上传到云端路径
        val dbVersion: String? = null,
        val validateFileData: ValidateFileDataModel? = null,
        val isPoincareDeviceProduct: Boolean = false,
        val mosaicCubeMaskEntity: Map.Entry<String, String>? = null,
        val scanId: String = "",
        val bytes: Long = 0 // 文件大小
) {
    override fun toString(): String = JsonUtil.jsonFromObject(this)
    /**
     * These lists are declared in the class body, so equals, hashCode and copy ignore them.
     * Matching by contains in FileDownloadTask uses only the constructor values.
     */
    var deleteWhenUploadFinish: MutableList<String> = ArrayList()
    var deleteWhenUploadSuccess: MutableList<String> = ArrayList()
}
