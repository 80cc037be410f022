/*
 * Converts one source file into a target file through RSAvifUtil.convertJPEG2AVIF. The result is
 * written to a sibling ".tmp" file and then renamed, and the time taken is recorded whether the
 * conversion succeeds or fails. A task is identified only by its group id and id. The run method
 * never sets status or exception itself: RSFileCompressor sets them around the call, based on
 * whether run throws.
 */
package com.lansaren.filecompressor

import com.lansaren.rsavifencoder.RSAvifUtil
import java.io.File

/**
 * The default values are used by RSGroupCompleteTask, which passes only a group id, so its files
 * stay null.
 */
open class RSCompressTask(val groupId : String = "0",
                          val id : String = "0",
                          val sourceFile: File? = null,
                          val targetFile: File? = null) : Runnable {
    /**
     * Written by the scheduler before and after run, not by run itself.
     */
    var status = RSCompressTaskStatus.NOTSTART
    var exception : Exception ?= null
    var compressDuration = 0L
        /**
         * Only run writes this field, so a task that never ran reports 0.
         */
        private set

    /**
     * Tasks are equal when they have the same runtime class, groupId and id, so a group marker
     * never equals a plain task with the same ids; tasks.remove in RSFileCompressor relies on
     * this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RSCompressTask
        if (groupId != other.groupId) return false
        if (id != other.id) return false
        return true
    }

    override fun hashCode(): Int {
        return 31 * groupId.hashCode() + id.hashCode()
    }

    override fun run() {
        // A missing file makes run return without throwing, so the scheduler reports the task as
        // successful with a duration of 0.
        sourceFile?:let{return}
        targetFile?: let { return }

        val start = System.currentTimeMillis()
        try{
            // Removing the old output first means a failed conversion leaves no earlier result at
            // the target path.
            targetFile.delete()

            // Writing to the temporary path means targetFile only appears after the converter has
            // reported success and produced a file.
            val targetTmpFile = File(targetFile.absolutePath +".tmp")

            val result = RSAvifUtil.convertJPEG2AVIF(sourceFile.absolutePath, targetTmpFile.absolutePath)

            if(!result.isSuccess){
                throw Exception(result.message ?: "avif result false")
            }
            if(!targetTmpFile.exists()){
                throw Exception("avif compress file not exist")
            }
            // renameTo reports failure by returning false rather than throwing, so the result is
            // checked explicitly.
            val renameResult = targetTmpFile.renameTo(targetFile)
            if(!renameResult){
                throw Exception("avif file rename fail")
            }
            compressDuration = System.currentTimeMillis() - start

        }catch (e:Exception){
            // The duration is kept for failures too, and the exception is rethrown so the
            // scheduler marks the task FAILED.
            compressDuration = System.currentTimeMillis() - start
            throw e
        }
    }
}
