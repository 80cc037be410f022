/*
 * Describes a file for validation: a checksum of the whole file, a map of content checksums, and
 * mutable upload details such as project, times, size, path and device type.
 */
package com.lansaren.android.model

import androidx.annotation.Keep

@Keep
data class ValidateFileDataModel(
    val checksumType: ChecksumType,
    val fileChecksum: String,
    val contentChecksums: Map<String, String>,
    var file_type: String="",
    var project_id: String="",
    var db_version: String="",
    var upload_start_time: Long=0,
    var upload_end_time: Long=0,
    var total_size: Long=0,
    var path: String="",
    var offline_id: String = "",
    var scanID:String="",
    var device_type: Int=0
) {
    /**
     * CRC64 is the only constant, so checksumType can hold no other value.
     */
    enum class ChecksumType {
        CRC64
    }
}
