/*
 * Appends a string as UTF-8 to the end of a file, first creating the file and its parent folders
 * when the file does not exist, and reports the outcome as a Boolean instead of throwing.
 */
package com.lansaren.android.module.pan.phone.utils

import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

internal object Extension {

    /**
     * append string to file
     * @param strcontent string
     * @param strFilePath String?
     * @param strFileName String?
     * @return Boolean
     */
    fun appendToFile(strcontent: String, strFilePath: String?, strFileName: String?): Boolean {
        var raf: RandomAccessFile? = null
        try {
            val file = File(strFilePath, strFileName)
            if (!file.exists()) {
                file.parentFile.mkdirs()
                file.createNewFile()
            }
            // Mode "rwd" writes content updates synchronously to storage; seeking to the current
            // length makes the write an append instead of an overwrite.
            raf = RandomAccessFile(file, "rwd")
            raf.seek(file.length())
            raf.write(strcontent.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            // Any exception while creating, opening or writing the file gives false; the finally
            // block still closes the file.
            return false
        } finally {
            raf?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    // A failed close is ignored, so the method still returns true after a
                    // successful write.
                    e.toString()
                }
            }
        }
        return true
    }
}
