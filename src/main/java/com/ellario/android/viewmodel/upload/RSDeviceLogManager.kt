/*
 * Pulls log files from two kinds of capture device into per-serial directories, keeps a JSON
 * record of which logs were fetched and which were later uploaded, and uploads the fetched logs
 * that are not yet uploaded. Downloading starts in downloadGaloisLogs or downloadPoincareLogs,
 * which find the device serial and pass device-specific list, fetch and delete lambdas to
 * downloadLogs. Each saved log is added to the record under that device type's key, and then
 * deleteLogFile is called for it. uploadDeviceLog later walks both log roots, uploads only files
 * the record lists as downloaded and not uploaded, and sets their isUpload flag on success. The
 * volatile isDownloading and isUploading flags turn away a second download or upload while one is
 * flagged as running.
 */
package com.ellario.android.viewmodel.upload

import androidx.annotation.Keep
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.reflect.TypeToken
import com.lansaren.android.UploadException
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.runOnBackground
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import java.io.File
import java.lang.reflect.InvocationTargetException
import org.json.JSONArray
import org.json.JSONObject

@Keep
object RSDeviceLogManager {
    /**
     * Upper bound on list entries handled per downloadLogs run. Entries are taken from the end of
     * the device's list, so with 5 entries only indices 4, 3 and 2 are tried.
     */
    val maxDownloadCount = 3

    /**
     * Name of the shared-preferences file that holds the download and upload record; the two keys
     * below keep a separate JSON list for each device type.
     */
    private const val deviceLogRecordFileName = "deviceLogRecord"
    private const val galoisRecordKey = "galoisLogRecord"

    private const val poincareRecordKey = "poincareLogRecord"

    /**
     * Set while uploadDeviceLog's work runs; a call that finds it true returns without uploading.
     */
    @Volatile
    var isUploading = false
        private set
    /**
     * Set before a download starts and cleared when it ends, including on an empty serial or a
     * failed list request; a download call that finds it true is ignored.
     */
    @Volatile
    var isDownloading = false
        private set

    fun init() {
        // The block passed here only logs the event's device id and BSS id, using null-safe access
        // because the event or any nested field may be null.
        DeviceVModel.P().k { event ->
            RsLog.q("RSDeviceLogManager -- ${event?.deviceInfo?.scanResultModel?.deviceId} ${event?.deviceInfo?.scanResultModel?.bssId}")
        }
    }

    fun downloadGaloisLogs(galoisDeviceModel: GaloisDeviceModel) {
        if (isDownloading) {
            RsLog.q("isDownloading ignore")
            return
        }
        // The flag is set before the serial lookup, so a second call that arrives while the lookup
        // or download is pending is turned away.
        isDownloading = true
        RsLog.q("downloadGaloisLogs start")
        galoisDeviceModel.P0 {
            val sn = it?.deviceId ?: ""
            // Without a serial there is no directory to save into. The flag is cleared here
            // because downloadLogs, which normally clears it, is never reached.
            if (sn.isEmpty()) {
                RsLog.q("getSystemInfo sn is empty")
                isDownloading = false
                return@P0
            }
            // Logs are saved under a directory derived from the serial, and isInsideDir later uses
            // that directory as the containment boundary.
            val snDir = ProjectFileManager.getGaloisLogSnDir(sn)
            downloadLogs(galoisRecordKey, snDir, sn, {
                galoisDeviceModel.requestDeviceData()
            }, { fileName, saveFilePath ->
                galoisDeviceModel.downloadDeviceFile(fileName, saveFilePath)
            }, {
                galoisDeviceModel.hasDeviceFile(it)
            })
        }
    }


    fun downloadPoincareLogs(poincareDeviceVModel: PoincareDeviceVModel) {
        if (isDownloading) {
            RsLog.q("isDownloading ignore")
            return
        }
        isDownloading = true
        val sn = poincareDeviceVModel.A()?.sn
        RsLog.q("downloadPoincareLogs start $sn")
        // A null or empty serial ends the attempt, and the flag is cleared here because nothing
        // else would clear it.
        if (sn.isNullOrEmpty()) {
            isDownloading = false
            return
        }
        val snDir = ProjectFileManager.getPoincareLogDir(sn)
        downloadLogs(poincareRecordKey, snDir, sn, {
            poincareDeviceVModel.a0()
        }, { fileName, saveFilePath ->
            poincareDeviceVModel.s(fileName, saveFilePath)
        }, {
            poincareDeviceVModel.q(it)
        })

    }

    /**
     * Runs inside the block given to x. It fetches the device's log list, saves up to
     * maxDownloadCount entries from the end of the list under snDir, records each success under
     * spKey and then calls deleteLogFile for it. A failure on one entry is logged and the loop
     * moves on, while a failure fetching the list skips the loop entirely; isDownloading is
     * cleared on both paths.
     */
    private fun downloadLogs(
        spKey: String,
        snDir: File,
        sn: String,
        requestSystemLogList: () -> String,
        downloadLogFile: (fileName: String, saveFilePath: String) -> Boolean,
        deleteLogFile: (fileName: String) -> Boolean
    ) {
        runOnBackground {
            try {
                val responseString = requestSystemLogList.invoke()
                // The response must be a JSON array of strings; any other response throws and
                // lands in the outer catch.
                val logs = JSONArray(responseString)
                // Walk the list from its end, handling at most maxDownloadCount entries
                var count = 0
                // count rises after every attempt, failed or not, so a rejected or failed entry
                // still uses up one of the maxDownloadCount slots.
                for (i in logs.length() - 1 downTo 0) {
                    if (count >= maxDownloadCount) {
                        break
                    }
                    val logPath = logs.getString(i)
                    RsLog.q("downloadLogs count = $count key: $logPath")
                    try {
                        val file = File(snDir, logPath)
                        // Rejects list entries that would resolve outside snDir, such as one
                        // containing '..'. The thrown exception lands in the per-entry catch
                        // below, so nothing is saved or recorded for that entry.
                        if (!isInsideDir(snDir, file)) {
                            throw IllegalArgumentException("log path outside device dir: $logPath")
                        }
                        val saveFilePath = file.absolutePath

                        if (!downloadLogFile.invoke(logPath, saveFilePath)) {
                            throw IllegalStateException("downloadLogFile returned false: $logPath")
                        }

                        RsLog.q("downloadLogFile success")

                        // Recording happens only after downloadLogFile returns true without throwing,
                        // and upload later considers only the files recorded here.
                        recordLogDownload(spKey, sn, logPath)

                        // Delete failures have their own catch, so a log that was saved and
                        // recorded still counts as downloaded even if removal fails.
                        try {
                            deleteLogFile.invoke(logPath)
                            RsLog.q("deleteLogFile success")
                        } catch (t: Throwable) {
                            // Reflection-wrapped errors are unwrapped so the log shows the
                            // underlying cause's message.
                            val throwable = if (t is InvocationTargetException) {
                                t.targetException
                            } else t
                            RsLog.q("deleteLogFile error ${throwable.message}")
                        }
                    } catch (t: Throwable) {
                        val throwable = if (t is InvocationTargetException) {
                            t.targetException
                        } else t
                        RsLog.q("downloadLogFile error ${throwable.message}")
                    }
                    count++
                }
                isDownloading = false
            } catch (t: Throwable) {
                val throwable = if (t is InvocationTargetException) {
                    t.targetException
                } else t
                RsLog.q("requestSystemLogList error ${throwable.message}")
                isDownloading = false
            }
            getDownloadLogRecord(spKey)
        }
    }


    /**
     * Compares canonical paths, which resolve '..' and symbolic links, and requires a separator
     * after the base so that a sibling such as /logs/SN12 does not pass for base /logs/SN1. For
     * example, base /logs/SN1 and entry ../SN2/a.log give /logs/SN2/a.log, which lacks the prefix
     * /logs/SN1/ and is rejected. The base directory itself is also rejected.
     */
    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val basePath = baseDir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }

    @Keep
    class DownloadDeviceLogRecord {
        var sn = ""
        var logs = mutableListOf<LogItem>()
    }

    @Keep
    class LogItem {
        var name = ""
        var isUpload: Boolean = false
    }

    /**
     * Returns the parsed record list stored under the given key in the record file, or an empty
     * list when nothing is stored or parsing yields null.
     */
    private fun getDownloadLogRecord(sn: String): MutableList<DownloadDeviceLogRecord> {
        val logSpStr = SPUtils.get(RsBase.application, sn, "", deviceLogRecordFileName).toString()
        RsLog.q("getDownloadLogRecord $sn $logSpStr")
        if (logSpStr.isEmpty()) {
            return mutableListOf()
        }
        return (JsonUtil.fromJsonType(logSpStr, object : TypeToken<List<DownloadDeviceLogRecord>>() {}.type)
            ?: mutableListOf())
    }


    /**
     * Adds logName to sn's entry, creating the entry if needed, and writes the whole list back.
     * The '[]' default means a key never written before parses to an empty list, so the first
     * download creates the record. A name already present leaves the stored JSON untouched, so
     * downloading a log again never resets its isUpload flag.
     */
    private fun recordLogDownload(spKey: String, sn: String, logName: String) {
        val logSpStr = SPUtils.get(RsBase.application, spKey, "[]", deviceLogRecordFileName).toString()
        val logRecords =
            JsonUtil.fromJsonType(logSpStr, object : TypeToken<List<DownloadDeviceLogRecord>>() {}.type) as? MutableList<DownloadDeviceLogRecord>
        RsLog.q("recordLogDownload $spKey $sn $logName record $logRecords")
        if (logRecords != null) {
            var currentDevice = logRecords.find { it.sn == sn }
            if (currentDevice == null) {
                currentDevice = DownloadDeviceLogRecord()
                currentDevice.sn = sn
                logRecords.add(currentDevice)
            }
            val logs = currentDevice.logs
            val log = logs.find { it.name == logName }
            if (log == null) {
                logs.add(LogItem().apply { name = logName })
                SPUtils.put(RsBase.application, spKey, JsonUtil.toJson(logRecords), deviceLogRecordFileName)
                RsLog.q("recordLogDownload $spKey $sn $logName 成功")
            } else {
                RsLog.q("recordLogDownload $spKey $sn $logName 之前下载过")
            }
        }
    }

    /**
     * Marks an already recorded log as uploaded and rewrites the list. It never creates entries,
     * so a file with no download record stays unmarked.
     */
    private fun recordLogUpload(spKey: String, sn: String, logName: String) {
        val logSpStr = SPUtils.get(RsBase.application, spKey, "", deviceLogRecordFileName).toString()
        val logRecords =
            JsonUtil.fromJsonType(logSpStr, object : TypeToken<MutableList<DownloadDeviceLogRecord>>() {}.type) as? List<DownloadDeviceLogRecord>
        RsLog.q("recordLogUpload $spKey $sn $logName record $logRecords")
        if (logRecords != null) {
            val currentDevice = logRecords.find { it.sn == sn }
            if (currentDevice != null) {
                val log = currentDevice.logs.find { it.name == logName }
                if (log != null) {
                    log.isUpload = true
                    SPUtils.put(RsBase.application, spKey, JsonUtil.toJson(logRecords), deviceLogRecordFileName)
                }
            }
        }
    }

    /**
     * The check and set of isUploading happen inside the x block. Both device types are processed
     * one after the other, and because upload catches every Throwable itself, the flag is cleared
     * afterward.
     */
    @Synchronized
    fun uploadDeviceLog() {
        runOnBackground {
            if (isUploading) {
                RsLog.I("正在上传设备日志，忽略")
                return@runOnBackground
            }
            isUploading = true
            upload(galoisRecordKey, ProjectFileManager.getGaloisLogsDir())
            upload(poincareRecordKey, ProjectFileManager.getPoincareLogsDir())
            isUploading = false
        }
    }

    /**
     * Each subdirectory of logDir is treated as one device whose serial is the directory name.
     * Only plain files whose name has a record entry with isUpload false are queued, so files
     * never recorded as downloaded, or already uploaded, are skipped. Each device's queue is
     * uploaded as one batch.
     */
    private fun upload(spKey: String, logDir: File) {
        try {
            RsLog.q("开始上传设备日志")
            val downloadLogRecordList = getDownloadLogRecord(spKey)
            if (!logDir.exists()) {
                RsLog.q("伽罗华日志文件夹不存在")
                return
            }
            // An empty directory, or a listFiles result of null, ends the pass early.
            if (logDir.listFiles().isNullOrEmpty()) {
                RsLog.q("伽罗华日志文件夹不存在")
                return
            }
            logDir.listFiles()?.forEach {
                if (it.isDirectory) {
                    val sn = it.name
                    val uploadTaskArray = mutableListOf<FileEntity>()
                    // Devices with no record entry queue nothing, so their files are never
                    // uploaded.
                    val currentDownloadRecord = downloadLogRecordList.find { it.sn == sn }
                    if (currentDownloadRecord != null) {
                        RsLog.q("$sn 有下载记录，遍历设备日志文件")
                        it.listFiles()?.forEach {
                            val isUploaded =
                                currentDownloadRecord.logs.find { str -> str.name == it.name }
                            if (isUploaded == null || isUploaded.isUpload) {
                                RsLog.q("$sn ${it.name} 没有记录下载成功，或者已经上传过 ${isUploaded?.isUpload}")
                                return@forEach
                            }
                            if (it.isFile) {
                                uploadTaskArray.add(
                                    FileEntity(
                                        it.name,
                                        it.absolutePath,
                                        "/${it.name}"
                                    )
                                )
                            }
                        }
                    }
                    if (uploadTaskArray.isNotEmpty()) {
                        try {
                            // get() blocks this thread until the future from uploadLogs completes.
                            // A failure surfaces here as an exception and skips the marking below,
                            // so the same files are queued again on the next call.
                            uploadLogs(sn, uploadTaskArray).get()
                            // Every file in the batch is marked uploaded and passed to
                            // CaptureGlobal.e1 with event name device_log_upload and a file_path
                            // built from /device_logs/, the serial and the entity's s3Path.
                            uploadTaskArray.forEach { item ->
                                recordLogUpload(spKey, sn, item.id)
                                RsLog.q("删除文件 ${FileUtils.deletePath(item.path)} ${item.path}")
                                val params = JSONObject().apply {
                                    put("file_path", "/device_logs/${sn}${item.s3Path}")
                                }.toString()
                                CaptureGlobal.e1(
                                    "device_log_upload",
                                    params
                                )
                            }
                        } catch (ex: Throwable) {
                            val throwable = if (ex is InvocationTargetException) {
                                ex.targetException
                            } else ex
                            RsLog.q("upload $sn error ${throwable.message}")
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            RsLog.q("上传设备日志失败 ${e.message}")
        }
    }

    /**
     * Wraps the callback-based upload started by ProjectUploadVModel.z in a ListenableFuture that
     * upload waits on. The callback's i passes true to completer, f passes the UploadException,
     * and progress reported to g is ignored.
     */
    private fun uploadLogs(
        sn: String,
        uploadTaskArray: MutableList<FileEntity>
    ): ListenableFuture<Boolean> {
        return CallbackToFutureAdapter.getFuture { completer ->
            val projectMediaDir = UploadHelper.c(sn, UploadHelper.UploadType.DEVICE_LOG)
            val task = ProjectUploadVModel.z(
                projectMediaDir,
                uploadTaskArray,
                object : UploadCallback() {
                    override fun h() {
                        RsLog.q("上传设备日志开始")
                    }

                    override fun g(progress: Int) {}

                    override fun f(e: UploadException) {
                        RsLog.q("上传设备日志失败：e=${e.message}")
                        completer.setException(e)
                    }

                    override fun i() {
                        RsLog.q("上传设备日志成功")
                        completer.set(true)
                    }

                })
            task
        }
    }

}
