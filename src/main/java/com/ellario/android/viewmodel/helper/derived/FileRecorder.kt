/*
 * Counts successful uploads against an expected total to decide when an upload is complete. It
 * also holds a bounded FileEntity queue and two FileEntity-to-Long maps, which reset clears
 * together with both counters.
 */
package com.ellario.android.viewmodel.helper.derived

import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.log.RsLog

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

class FileRecorder {
    /**
     * Capacity is 3: put blocks while three entries wait, and offer then returns false.
     */
    val fileQueue: BlockingQueue<FileEntity> = LinkedBlockingQueue(3)
    val uploadSuccessMap: ConcurrentHashMap<FileEntity, Long> = ConcurrentHashMap()
    val totalFileMap: ConcurrentHashMap<FileEntity, Long> = ConcurrentHashMap()
    private var uploadSuccessCount = 0

    @Volatile
    var totalUploadCount = 0
        private set

    @Synchronized
    fun updateUploadFileEntityCount(count: Int) {
        RsLog.logUpload("FileRecorder updateUploadFileEntityCount $count")
        totalUploadCount = count
    }

    fun reset() {
        totalUploadCount = 0
        uploadSuccessCount = 0
        fileQueue.clear()
        uploadSuccessMap.clear()
        totalFileMap.clear()
    }

    @Synchronized
    fun isUploadComplete(): Boolean {
        RsLog.logUpload("FileRecorder isUploadComplete updateUploadFileEntityCount = $uploadSuccessCount total = $totalUploadCount")
        // Uses >=, so a total of 0 reports complete at once, and 4 successes against a total of 3
        // also count as complete.
        return uploadSuccessCount >= totalUploadCount

    }

    @Synchronized
    fun onUploadSuccess(fileEntity: FileEntity) {
        // There is no check for repeats, so reporting the same entity twice adds two.
        uploadSuccessCount++
        RsLog.logUpload("FileRecorder onUploadSuccess updateSuccessFileEntityCount = $uploadSuccessCount totalUploadCount = $totalUploadCount $fileEntity")
    }
}
