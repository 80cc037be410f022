/*
 * Turns files into CRC-64 keys. One file is streamed through CRC64 and its value is written as an
 * unsigned decimal string. A directory tree is walked recursively into one map from absolute path
 * to key.
 */
package com.lansaren.android.utils

import com.lansaren.android.Debug
import com.lansaren.android.capture.CaptureGlobal
import java.io.File
import java.io.FileInputStream

class CRC64Util {

    companion object {

       fun getFileCRC64(file: File): String? {
            if (!file.exists()) return null
            var fis: FileInputStream? = null
            var key: String? = null
            var lastCrc: Long = 0
            try {
                fis = FileInputStream(file)
                val crc = CRC64()
                val buffer = ByteArray(1024 * 1024)
                // Reads in 1 MiB chunks until read returns -1; an empty file keeps value 0 and
                // gives "0".
                var len = fis.read(buffer)
                while (len > 0) {
                    crc.updateBytes(buffer, len)
                    len = fis.read(buffer)
                }
                lastCrc = crc.value
                // The unsigned conversion keeps keys non-negative: a value of -1 becomes
                // "18446744073709551615".
                key = lastCrc.toULong().toString()
            } catch (e: Exception) {
                Debug.printStackTrace(e)
                key = null
            } finally {
                CloseUtils.closeQuietly(fis)
            }
            return key
        }

        fun getFilesInDirCRC64(folder:File):Map<String, String>? {
            return try {
                if(!folder.exists())return null
                if(!folder.isDirectory)return null
                val fileMap = mutableMapOf<String, String>()
                // If listFiles returns null, forEach throws and the catch makes the whole call
                // return null. Results from subdirectories are merged into this single map.
                folder.listFiles().forEach { file ->
                    if(file.isDirectory){
                        val map = getFilesInDirCRC64(file)
                        if(map?.isNotEmpty() == true){
                            fileMap.putAll(map)
                        }
                        return@forEach
                    }
                    // A file whose checksum fails is left out of the map and reported instead.
                    val crc = getFileCRC64(file)
                    if(crc?.isNotEmpty() == true){
                        fileMap[file.absolutePath] =crc
                    }else{
                        CaptureGlobal.reportError("文件无法计算 crc64", "getFilesInDirCRC64", "需要解决",file.toString(),null)
                    }
                }
                fileMap
            }catch (e:Exception){
                e.printStackTrace()
               null
            }
        }
    }
}
