/*
 * Gets the device's SoC or hardware name. On Android 12 and up it reads Build.SOC_MODEL; otherwise
 * it uses the first line of /proc/cpuinfo that contains "Hardware".
 */
package com.lansaren.android.utils

import android.os.Build
import java.io.BufferedReader
import java.io.InputStreamReader

object CpuUtils {

    /**
     * 获取 cpuinfo 里的 Hardware 字段
     */
    fun getHardwareName(): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                return Build.SOC_MODEL
            }
            var str1 = ""
            try {
                val pp = Runtime.getRuntime().exec(
                    "cat /proc/cpuinfo"
                )
                val inputStream = pp.inputStream
                val input = BufferedReader(InputStreamReader(inputStream))
                while (true) {
                    val line = input.readLine()
                    // When no line matches, the result is an empty string.
                    if (line == null) {
                        str1 = ""
                        break
                    }
                    if (line.contains("Hardware", ignoreCase = false)) {
                        // Keeps only the trimmed text between the first and second colon, so
                        // "Hardware : abc" gives "abc". A line without a colon throws, and the
                        // result is "unknown".
                        str1 = line.split(":").toTypedArray()[1].trim { it <= ' ' }
                        break
                    }
                }
                input.close()
                inputStream.close()
            } catch (e: Exception) {
               e.printStackTrace()
                str1 = "unknown"
            }
            return str1
        }
}
