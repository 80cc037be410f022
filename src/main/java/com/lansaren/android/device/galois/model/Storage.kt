/*
 * Describes one storage volume: capacity, file system, mount point and numeric total and used.
 */
package com.lansaren.android.device.galois.model

import androidx.annotation.Keep

@Keep
data class Storage(
    val capacity: String,
    val file_system: String,
    val mount_point: String,
    val total: Long,
    val used: Long
) {
    override fun toString(): String {
        // Hand-written toString quotes the string fields.
        return "Storage(capacity='$capacity', file_system='$file_system', mount_point='$mount_point', total=$total, used=$used)"
    }
}
