/*
 * Reports free space on the device data partition in whole megabytes, using StatFs on
 * Environment.getDataDirectory.
 */
package com.lansaren.android.project.download

import android.os.Environment
import android.os.StatFs

object DownloadConstants {
    val freeStorageMb: Long
        get() {
            val stat = StatFs(Environment.getDataDirectory().path)
            return bytesToMb(stat.freeBytes)
        }

    fun bytesToMb(bytes: Long): Long {
        // Integer division truncates, so 1,572,864 bytes gives 1, not 1.5.
        return bytes / (1024 * 1024)
    }
}
