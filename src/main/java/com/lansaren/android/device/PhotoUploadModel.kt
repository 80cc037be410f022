/*
 * Describes one photo upload for a server project and scan: the file, whether it is AVIF, and its
 * position as count out of total. Equality and hashing compare all six fields.
 */
package com.lansaren.android.device

import java.io.File

class PhotoUploadModel(
    /**
     * 是否avif格式的图片
     * */
    val avif: Boolean,
    val serverProjectId: String,
    val scanId: String,
    val photoFile: File,
    val count: Int, val total: Int
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhotoUploadModel) return false

        if (avif != other.avif) return false
        if (serverProjectId != other.serverProjectId) return false
        if (scanId != other.scanId) return false
        // File equality compares pathnames, not file contents, so two File objects for the same
        // path are equal.
        if (photoFile != other.photoFile) return false
        if (count != other.count) return false
        if (total != other.total) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashing starts at 1 for AVIF and 0 otherwise, then folds in each later field with factor
        // 31.
        var result = if (avif) 1 else 0
        result = 31 * result + serverProjectId.hashCode()
        result = 31 * result + scanId.hashCode()
        result = 31 * result + photoFile.hashCode()
        // Int.hashCode returns the value itself, so count 3 adds exactly 3 after the multiply.
        result = 31 * result + count.hashCode()
        result = 31 * result + total.hashCode()
        return result
    }

    override fun toString(): String {
        return "PhotoUploadModel(isAvif=$avif, serverProjectId=$serverProjectId, scanId=$scanId, photoFile=$photoFile, count=$count, total=$total)"
    }


}
