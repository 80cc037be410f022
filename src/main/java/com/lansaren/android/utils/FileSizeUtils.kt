/*
 * Measures file and directory sizes in bytes and formats them with 1024-based units. A directory's
 * size is the recursive sum of its files' lengths.
 */
package com.lansaren.android.utils

import com.lansaren.android.Debug
import java.io.File
import java.io.FileInputStream
import java.text.DecimalFormat

object FileSizeUtils {

    /**
     * 取得文件大小
     */
    @Throws(Exception::class)
    fun getFileLength(file: File): Long {
        // A missing file is created empty as a side effect and counted as 0; if creation fails,
        // the exception propagates.
        return if (file.exists()) {
            val fis: FileInputStream?
            fis = FileInputStream(file)
            fis.use { it.channel.size() }
        } else {
            file.createNewFile()
            0
        }
    }

    /**
     * 取得文件夹大小
     */
    fun getDirectorySize(file: File): Long {
        var size:Long = 0
        // An exception, such as listFiles returning null, stops the loop and returns what was
        // summed so far.
        try {
            val files = file.listFiles()
            for (fi in files) {
                size += if (fi.isDirectory) {
                    getDirectorySize(fi)
                } else {
                    fi.length()
                }
            }

        } catch (e: Exception) {
           Debug.printStackTrace(e)
        }
        return size
    }

    /**
     * 自动选择合适的单位，格式化文件字节数大小
     */
    fun formatSize(size: Long): String {
        val df = DecimalFormat("#.0")
        var fileSizeString = ""
        if (size == 0L) {
            return "0 B"
        }
        // 1536 bytes gives 1536/1024, shown as "1.5 KB", and 500 bytes gives "500.0 B"; the
        // decimal separator follows the default locale.
        fileSizeString = if (size < 1024) {
            df.format(size.toDouble()) + " B"
        } else if (size < 1048576) {
            df.format(size.toDouble() / 1024) + " KB"
        } else if (size < 1073741824) {
            df.format(size.toDouble() / 1048576) + " MB"
        } else {
            df.format(size.toDouble() / 1073741824) + " GB"
        }
        return fileSizeString
    }

    /**
     * 自动选择合适的单位，格式化文件字节数大小
     */
    fun getFormattedSize(file: File): String {
        // A missing path is not a file, so it goes to getDirectorySize, fails to list and shows "0
        // B".
        return formatSize(if (file.isFile) getFileLength(file) else getDirectorySize(file))
    }


    /**
     * bytes → MB
     * @return “1536.5” （去掉单位，仅保留一位小数）
     */
    fun formatSizeInMB(size: Long): String {
        // 1572864 bytes gives 1.5, printed as "1.5" with the default locale's separator.
        val mb = size / 1024f / 1024f          // 去掉单位
        return String.format("%.1f", mb)       // 保留一位小数
    }
}
