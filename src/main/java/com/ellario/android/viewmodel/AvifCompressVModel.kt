/*
 * Turns JPEG captures into AVIF files per scan group through RSFileCompressor and reports one
 * result per group. compressImage registers an AvifRecord for the scan the first time it sees that
 * scan, then queues the encode into the project's AVIF temp folder. compressCallback is registered
 * in onViewModelAvailable and removed in onDestroy, and it updates the shared recordList only
 * inside postWrapped blocks. When a group completes, completeAvifFolder assembles and renames the
 * temp folder, and publishRecordResult then drops the record and pushes an AvifShootResult to
 * encodeResultLiveData.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import com.lansaren.android.device.AvifShootResult
import com.lansaren.android.log.RsLog
import com.lansaren.android.module.ModuleScope
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.structure.livedata.RsLiveData
import com.lansaren.android.structure.livedata.RsMutableLiveData
import com.lansaren.android.structure.viewmodel.RsViewModel
import com.lansaren.android.structure.viewmodel.ViewModelLazy
import com.lansaren.android.utils.FileUtils2
import com.lansaren.filecompressor.RSCompressCallback
import com.lansaren.filecompressor.RSCompressTask
import com.lansaren.filecompressor.RSFileCompressor
import com.lansaren.filecompressor.RSGroupCompleteTask
import com.lansaren.infrastructure.cppinterface.RSTraceWrapper
import java.io.File

class AvifCompressVModel(moduleScope: ModuleScope) : RsViewModel(moduleScope) {
    // Shared view model: created reflectively with the module scope and bound to the shared store
    private val projectData: ProjectDataModel by ViewModelLazy(
        ProjectDataModel::class,
        { storeByLazy().value },
        {
            // The factory builds the model through its ModuleScope constructor, then calls
            // bindStore with the same store that ViewModelLazy reads, so both sides share one
            // store.
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    try {
                        val viewModel = modelClass.getConstructor(ModuleScope::class.java)
                            .newInstance(this@AvifCompressVModel.moduleScope)
                        modelClass.getMethod("bindStore", ViewModelStore::class.java)
                            .invoke(viewModel, this@AvifCompressVModel.storeByLazy().value)
                        return viewModel
                    } catch (e: InstantiationException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    } catch (e: IllegalAccessException) {
                        throw RuntimeException("Cannot create an instance of $modelClass", e)
                    }
                }
            }
        }
    )

    private val panAvifEncodeResult by lazy {
        RsMutableLiveData<AvifShootResult>()
    }
    /**
     * Exposes the same mutable instance under the read-only type, so only this class can post
     * results.
     */
    val encodeResultLiveData: RsLiveData<AvifShootResult> by lazy {
        panAvifEncodeResult
    }

    /**
     * Holds the progress of one scan group. count counts both finished and cancelled tasks,
     * duration comes from the compressor, durationTotal is wall time since the first image was
     * queued, and failedReason collects error messages.
     */
    class AvifRecord(val scanId: String, val startTime: Long) {
        var count = 0L
        var duration = 0L
        var durationTotal = 0L
        val failedReason by lazy { mutableListOf<String>() }
        /**
         * Equality ignores the mutable counters, so recordList.remove in publishRecordResult still
         * matches a record after its count has changed.
         */
        override fun equals(other: Any?): Boolean {
            return other is AvifRecord && scanId == other.scanId && startTime == other.startTime
        }

        override fun hashCode(): Int {
            return 31 * scanId.hashCode() + startTime.hashCode()
        }

        override fun toString(): String {
            return "AvifRecord(scanId=$scanId, startTime=$startTime)"
        }


    }

    /**
     * Because compressImage checks for an existing scanId before adding, the list holds at most
     * one record per scan.
     */
    private val recordList: MutableList<AvifRecord> by lazy { mutableListOf() }

    /**
     * Only forwards the id to RSFileCompressor.completeGroup. The record is created later, by
     * compressImage.
     */
    fun startGroup(scanId: String) {
        RSFileCompressor.completeGroup(scanId)
    }

    fun compressImage(projectId:String,scanId: String, jpgFile: File, canShoot: Boolean) {
        val tmpDir = ProjectFileManager.getAvifTmp2Dir(projectId, scanId)!!
        // Maps a name such as "p01.jpg" to "p01.avif". replace changes every ".jpg" in the name,
        // not only the suffix.
        val newName = jpgFile.name.replace(".jpg", ".avif")
        val output = File(tmpDir, newName)
        // startTime is taken when the group's first image is queued, so durationTotal covers the
        // whole group.
        if (recordList.find { it.scanId == scanId } == null) {
            recordList.add(AvifRecord(scanId, System.currentTimeMillis()))
        }
        // The task is keyed by the group scanId and the JPEG file name, and onSuccess and onCancel
        // find the record again through task.groupId.
        RSFileCompressor.executeCompress(scanId, jpgFile.name, jpgFile, output)
    }

    fun cancelGroup(scanId: String) {
        RSFileCompressor.cancelGroup(scanId)
    }

    /**
     * isDestroyed is checked before posting and again inside each posted block, because the model
     * can be destroyed between the two.
     */
    private val compressCallback = object : RSCompressCallback {
        override fun onSuccess(task: RSCompressTask) {
            if (isDestroyed) return
            postWrapped {
                if (isDestroyed) return@postWrapped
                recordList.find { it.scanId == task.groupId }?.let {
                    ++it.count
                }
            }
            // Closes the trace scope opened in onStart, on both the success path and the cancel
            // path.
            RSTraceWrapper.sharedInstance().endScope("拍摄", "avif编码", 1, "")
        }


        override fun onGroupComplete(task: RSGroupCompleteTask) {
            postWrapped {
                if (isDestroyed) return@postWrapped
                recordList.find { it.scanId == task.groupId }?.let { it ->
                    runLoggedSafely {
                        // 耗时计算
                        it.durationTotal = System.currentTimeMillis() - it.startTime
                        it.duration =
                            RSFileCompressor.getGroupDuration(task.groupId).get()
                                .toLong()
                        // If the model was destroyed while the durations were being read, the
                        // folder work and publishing are skipped and the record stays in the list.
                        if (isDestroyed) return@runLoggedSafely
                        // 编码完成，文件交付
                        completeAvifFolder(it.scanId, it)?.let { it1 ->
                            it.failedReason.add(it1.message ?: "---")
                        }
                        // 抛出交付结果
                        publishRecordResult(it)
                    }
                }
            }
        }

        // A cancelled task still counts toward count and adds its reason, so a single cancel makes
        // the group result fail. A missing exception is recorded as "unknown".
        override fun onCancel(task: RSCompressTask) {
            if (isDestroyed) return
            postWrapped {
                if (isDestroyed) return@postWrapped
                recordList.find { it.scanId == task.groupId }?.let {
                    ++it.count
                    val failed = task.exception?.message ?: "unknown"
                    it.failedReason.add(failed)
                }
            }
            RSTraceWrapper.sharedInstance().endScope("拍摄", "avif编码", 1, "")
        }

        override fun onStart(task: RSCompressTask) {
            if (isDestroyed) return
            RSTraceWrapper.sharedInstance().beginScope("拍摄", "avif编码", "")
        }
    }

    /**
     * success is true only when no reason was collected. The first reason becomes the message, and
     * the last two fields are always 0f.
     */
    private fun publishRecordResult(it: AvifRecord) {
        RsLog.logCompress("点位压缩结束 ${it.scanId} vmDestroyed = ${isDestroyed} result = ${it.failedReason.isEmpty()} duration = ${it.duration} durationTotal = ${it.durationTotal} count = ${it.count} ${it.failedReason.joinToString(",")}")
        recordList.remove(it)
        panAvifEncodeResult.value = AvifShootResult(
            it.failedReason.isEmpty(),
            it.duration,
            it.count,
            it.failedReason.firstOrNull() ?: "",
            0f,
            0f
        )
    }

    /**
     * Returns a failure as an Exception value rather than throwing it. The caller adds its
     * message, or "---" if there is none, to failedReason.
     */
    private fun completeAvifFolder(scanId: String, record: AvifRecord): Exception? {
        val projectId = projectData.projectId2

        if (projectId.isEmpty() || scanId.isEmpty()) {
            return Exception("completeAvifFolder projectid or scanid is empty")
        }

        val avifTmpDir = ProjectFileManager.getAvifTmp2Dir(projectId, scanId)!!
        val panoramasHigDir = ProjectFileManager.getPanoramasHigDir(projectId, scanId)
        // Files in the panorama folder that are not JPEGs are copied into the AVIF folder
        // unchanged.
        val srcFiles = panoramasHigDir?.listFiles()?.filter {
            !it.name.endsWith(".jpg")
        } ?: listOf()
        // These are the AVIF names expected for the JPEGs: a.jpg becomes a.avif.
        val existAvifName = panoramasHigDir
            ?.listFiles()
            ?.filter { it.name.endsWith(".jpg") }
            ?.map {
                it.name.replace(".jpg", ".avif")
            }
            ?: listOf()

        // 目标文件夹
        avifTmpDir.listFiles()?.forEach {
            // Any file in the temp folder without a matching JPEG causes the whole temp folder to
            // be deleted and a failure to be returned. This check runs before the non-JPEG files
            // are copied in.
            if (!existAvifName.contains(it.name)) {
                FileUtils2.deleteDirectory(avifTmpDir)
                return Exception("发现 avif 文件夹不完整")
            }
        }

        try {
            srcFiles.forEach {
                val dest = File(avifTmpDir, it.name)
                FileUtils2.copyFile(it, dest)
            }
            val count = avifTmpDir.listFiles()?.size
            val count2 = panoramasHigDir?.listFiles()?.size
            // The counts must match after copying. For example, a.jpg and b.txt in the source give
            // 2, and a.avif and b.txt in the temp folder give 2; a missing AVIF gives 1 against 2
            // and fails.
            if (count != count2) {
                return Exception("avif 文件夹文件数量异常")
            }
            val rootDir =
                File(avifTmpDir.parent, "panoramas_hig_avif")
            // The result of the rename is only logged. Success is decided by whether
            // panoramas_hig_avif exists afterwards.
            val success = avifTmpDir.renameTo(rootDir)
            if (rootDir.exists()) {
                RsLog.logCompress("avif 成功 文件夹重命名结果 $success")
                return null
            }
            return Exception("avif 文件不存在${success}")
        } catch (e: Throwable) {
            return Exception("avif文件夹操作失败 ${e.message}")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After removal, late compressor events no longer reach this model.
        RSFileCompressor.removeCallback(compressCallback)
    }

    override fun onViewModelAvailable() {
        super.onViewModelAvailable()
        // Events are received only from this point on.
        RSFileCompressor.addCallback(compressCallback)
    }


    /**
     * Pauses the compressor as a whole and takes no group id.
     */
    fun pauseAll() {
        RSFileCompressor.pause()
    }

    fun resumeAll() {
        RSFileCompressor.resume()
    }
}
