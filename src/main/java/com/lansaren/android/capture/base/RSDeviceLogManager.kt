/*
 * Pulls log files off Poincare and Galois devices into per-serial-number folders and later uploads
 * them, tracking each file's progress in a JSON record kept through SPUtils. A download call asks
 * the device for a JSON array of log names, fetches up to maxDownloadCount entries from the end of
 * that array into the device's folder, and records each success under a per-device-kind key. It
 * then calls the supplied remove callback with the name. uploadDeviceLog scans the Galois and then
 * the Poincare log folders and uploads only files that have a download record not yet flagged
 * uploaded. It then flags those files, deletes the local copies and dispatches a device_log_upload
 * action for each. The isDownloading and isUploading flags make a second download or upload call
 * return early while one is marked as running.
 */
package com.lansaren.android.capture.base

import androidx.annotation.Keep
import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.reflect.TypeToken
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.log.RsLog
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.runLoggedSafely
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.JsonUtil
import com.lansaren.android.utils.SPUtils
import com.lansaren.android.utils.UploadHelper
import com.lansaren.module_device_manage.DeviceVModel
import com.lansaren.module_device_manage.poincare.PoincareDeviceVModel
import com.lansaren.module_device_manage.wifi.models.ConnectResult
import com.ellario.android.viewmodel.GaloisDeviceModel
import com.ellario.android.viewmodel.ProjectUploadVModel
import java.io.File
import java.lang.reflect.InvocationTargetException
import org.json.JSONArray
import org.json.JSONObject

@Keep
internal object RSDeviceLogManager {
    /**
     * Store file name passed to SPUtils for both record lists; the two keys below select which
     * device kind's list is read or written.
     */
    private val deviceLogRecordFileName = "deviceLogRecord"
    private val poincareRecordKey = "poincareLogRecord"
    private val galoisRecordKey = "galoisLogRecord"
    /**
     * Limit on download attempts per call, counted whether each attempt succeeds or fails.
     */
    val maxDownloadCount = 3

    @Synchronized
    fun uploadDeviceLog() {
        runLoggedSafely {
            if (isUploading) {
                RsLog.logDefault("正在上传设备日志，忽略")
                return@runLoggedSafely
            }
            isUploading = true
            //先上传伽罗华的日志
            upload(galoisRecordKey, ProjectFileManager.getGaloisLogsDir())
            //再上传 Poincare 的日志
            upload(poincareRecordKey, ProjectFileManager.getPoincareLogsDir())
            // upload wraps its whole body in try/catch, so this reset is reached after both passes
            // and later calls are accepted again.
            isUploading = false
        }
    }

    /**
     * spKey picks the record list, snDir is the destination folder and sn identifies the device
     * inside that list. requestSystemLogList must return a JSON array of file names, and
     * downloadLogFile reports success as a boolean. deleteLogFile receives the name after a
     * recorded download. isDownloading is cleared on both the success path and the failure path.
     */
    fun downloadLogs(
        spKey: String,
        snDir: File,
        sn: String,
        requestSystemLogList: () -> String,
        downloadLogFile: (
            logFile: String,
            localUrl: String,
        ) -> Boolean,
        deleteLogFile: (filePath: String) -> Boolean,
    ) {
        runLoggedSafely {
            try {
                val sysLogsString = requestSystemLogList()
                val sysLogsArr = JSONArray(sysLogsString)
                //从后往前下载，最多下载 maxDownloadCount 个
                var count = 0
                // Walks from the last index down: with five names (indices 0 to 4) and a limit of
                // 3 it tries indices 4, 3 and 2, since count rises after failed attempts too.
                for (i in sysLogsArr.length() - 1 downTo 0) {
                    if (count >= maxDownloadCount) break
                    val key = sysLogsArr.getString(i)
                    RsLog.logDownloadDeviceLog("downloadLogs count = $count key: $key")
                    try {
                        val localFile = File(snDir, key)
                        // Canonical paths turn a name such as ../x, or one that resolves to snDir
                        // itself, into a require failure before anything is written; that failure
                        // lands in the catch below and still uses up an attempt.
                        require(isInsideDir(snDir, localFile)) { "invalid log file name: $key" }
                        val localUrl = localFile.absolutePath
                        // A false result, like a thrown exception, stops the record and the remote
                        // delete.
                        check(downloadLogFile(key, localUrl)) { "downloadLogFile returned false: $key" }
                        RsLog.logDownloadDeviceLog("downloadLogFile success")
                        //记录此次下载成功
                        recordLogDownload(spKey, sn, key)

                        //删除日志
                        try {
                            // Runs only after the record is saved; an error here is logged but
                            // leaves the download record in place.
                            deleteLogFile(key)
                            RsLog.logDownloadDeviceLog("deleteLogFile success")
                        } catch (e: Throwable) {
                            // InvocationTargetException is unwrapped so the logged message comes
                            // from the underlying cause.
                            val err = (if (e is InvocationTargetException) e.targetException else e)
                            RsLog.logDownloadDeviceLog("deleteLogFile error ${err.message}")
                        }
                    } catch (e: Throwable) {
                        val err = (if (e is InvocationTargetException) e.targetException else e)
                        RsLog.logDownloadDeviceLog("downloadLogFile error ${err.message}")
                    }
                    count++
                }
                isDownloading = false
            } catch (e: Throwable) {
                val err = (if (e is InvocationTargetException) e.targetException else e)
                RsLog.logDownloadDeviceLog("requestSystemLogList error ${err.message}")
                isDownloading = false
            }
            //获取下载成功的记录
            getDownloadLogRecord(spKey)
        }
    }

    /**
     * canonicalFile resolves .. segments and symbolic links. Appending the separator stops a
     * sibling such as /data/logs2/a from matching /data/logs, and a target equal to the directory
     * fails because its path lacks the trailing separator.
     */
    private fun isInsideDir(dir: File, file: File): Boolean {
        val basePath = dir.canonicalFile.path
        val targetPath = file.canonicalFile.path
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return targetPath.startsWith(prefix)
    }

    /**
     * A missing key gives the empty-string default and an empty list, and a null parse result also
     * becomes an empty list, so callers can search the result directly.
     */
    private fun getDownloadLogRecord(spKey: String): MutableList<DownloadDeviceLogRecord> {
        val record = SPUtils.get(
            RsBase.instance.application,
            spKey,
            "",
            deviceLogRecordFileName
        ).toString()
        RsLog.logDownloadDeviceLog("getDownloadLogRecord $spKey $record")
        if (record.isEmpty()) {
            return mutableListOf()
        }
        val type = object : TypeToken<MutableList<DownloadDeviceLogRecord>>() {}.type
        return JsonUtil.fromJsonType(record, type) ?: mutableListOf()
    }


    /**
     * Logs the in-use device's id and bssId; any null step in the chain prints as null.
     */
    private fun logConnectResult(result: ConnectResult?) {
        RsLog.logDownloadDeviceLog("RSDeviceLogManager -- ${result?.deviceInfo?.scanResultModel?.deviceId} ${result?.deviceInfo?.scanResultModel?.bssId}")
    }

    /**
     * Read-modify-write of the whole list for spKey, starting from "[]" when nothing is stored; if
     * the stored text parses to null, nothing is written.
     */
    private fun recordLogDownload(spKey: String, sn: String, key: String) {
        val type = object : TypeToken<MutableList<DownloadDeviceLogRecord>>() {}.type
        val recordStr =
            SPUtils.get(RsBase.instance.application, spKey, "[]", deviceLogRecordFileName)
                .toString()
        val record: MutableList<DownloadDeviceLogRecord>? =
            JsonUtil.fromJsonType(recordStr, type)
        RsLog.logDownloadDeviceLog("recordLogDownload $spKey $sn $key record $record")
        if (record == null) {
            return
        }
        // A new device entry is appended inside apply before its log is added, so the write below
        // includes it.
        val deviceRecord = record.find { it.sn == sn } ?: DownloadDeviceLogRecord().apply {
            this.sn = sn
            record.add(this)
        }
        val logItem = deviceRecord.logs.find { it.name == key }
        // Keeps one LogItem per file name per device; a repeat download leaves the list untouched.
        if (logItem != null) {
            RsLog.logDownloadDeviceLog("recordLogDownload $spKey $sn $key 之前下载过")
            //记录过了，忽略
            return
        }
        // New items start with isUpload false, which upload treats as pending.
        deviceRecord.logs.add(LogItem().apply { this.name = key })
        SPUtils.put(RsBase.instance.application, spKey, JsonUtil.toJson(record), deviceLogRecordFileName)
        RsLog.logDownloadDeviceLog("recordLogDownload $spKey $sn $key 成功")

    }

    @Keep
    class DownloadDeviceLogRecord {
        var sn: String = ""
        var logs: MutableList<LogItem> = mutableListOf()
    }

    @Keep
    class LogItem {
        var name: String = ""
        /**
         * False from a recorded download until recordLogUpload flags the file after a successful
         * upload.
         */
        var isUpload: Boolean = false
    }


    /**
     * 表明已经上传过了
     */
    private fun recordLogUpload(spKey: String, sn: String, key: String) {
        // The list type is read-only but its elements are mutable, so setting the flag on logItem
        // and re-serializing record writes the change back. A missing device or file name returns
        // without a write.
        val type = object : TypeToken<List<DownloadDeviceLogRecord>>() {}.type
        val record: List<DownloadDeviceLogRecord>? = JsonUtil.fromJsonType(
            SPUtils.get(RsBase.instance.application, spKey, "", deviceLogRecordFileName).toString(),
            type,
        )
        RsLog.logDownloadDeviceLog("recordLogUpload $spKey $sn $key record $record")
        if (record != null) {
            val deviceRecord = record.find { it.sn == sn } ?: return
            val logItem = deviceRecord.logs.find { it.name == key } ?: return
            logItem.isUpload = true
            SPUtils.put(
                RsBase.instance.application,
                spKey,
                JsonUtil.toJson(record),
                deviceLogRecordFileName
            )
        }
    }

    /**
     * Each direct subfolder of file is handled as one device named by its sn. Only regular files
     * whose name has a LogItem with isUpload false are gathered. An upload error for one device is
     * logged and the loop moves on to the next.
     */
    private fun upload(spKey: String, file: File) {
        try {
            RsLog.logDownloadDeviceLog("开始上传设备日志")
            //所有下载成功的记录
            val allLogRecord = getDownloadLogRecord(spKey)
            //遍历设备
            if (!file.exists() || file.listFiles()?.isEmpty() != false) {
                // Reached when the folder is absent or empty, or when listFiles returns null,
                // which makes the != false test true.
                RsLog.logDownloadDeviceLog("伽罗华日志文件夹不存在")
                return
            }
            file.listFiles()?.forEach {
                if (it.isDirectory) {
                    val logDirName = it.name
                    //表示这个设备的所有日志
                    val uploadTaskArray = mutableListOf<FileEntity>()
                    // A device folder with no download record contributes no files.
                    allLogRecord.find { it.sn == logDirName }
                        ?.apply {
                            RsLog.logDownloadDeviceLog("$logDirName 有下载记录，遍历设备日志文件")
                            it.listFiles()?.forEach {
                                // Files are matched to records by bare file name against
                                // LogItem.name.
                                val logItem = this.logs.find { logItem -> logItem.name == it.name }
                                if (logItem == null || logItem.isUpload) {
                                    RsLog.logDownloadDeviceLog("$logDirName ${it.name} 没有记录下载成功，或者已经上传过 ${logItem?.isUpload}")
                                    return@forEach
                                }
                                if (!it.isFile) {
                                    return@forEach
                                }
                                // s3Path is the name with a leading slash and is reused below to
                                // build the dispatched path.
                                uploadTaskArray.add(
                                    FileEntity(
                                        id = it.name,
                                        path = it.absolutePath,
                                        s3Path = "/${it.name}"
                                    )
                                )
                            }
                        }

                    if (uploadTaskArray.isEmpty()) {
                        return@forEach
                    }

                    //开始上传
                    try {
                        // get() blocks this thread until the callback settles the future. A
                        // failure throws here, so none of the batch is flagged or deleted and
                        // every file stays pending for a later pass.
                        uploadLogs(logDirName, uploadTaskArray).get()
                        uploadTaskArray.forEach {
                            //记录上传成功
                            recordLogUpload(
                                spKey,
                                logDirName,
                                it.id,
                            )

                            //删除文件
                            RsLog.logDownloadDeviceLog("删除文件 ${FileUtils.deletePath(it.path)} ${it.path}")
                            // For sn A1 and file x.log the action carries file_path
                            // /device_logs/A1/x.log; it is sent after the delete whatever that
                            // delete returned.
                            CaptureGlobal.instance.dispatchAction("device_log_upload",
                                JSONObject().apply {
                                    put(
                                        "file_path",
                                        "/device_logs/${logDirName}${it.s3Path}"
                                    )
                                }.toString()
                            )
                        }
                    } catch (e: Throwable) {
                        val err = (if (e is InvocationTargetException) e.targetException else e)
                        RsLog.logDownloadDeviceLog("upload ${logDirName} error ${err.message}")
                    }

                }
            }
        } catch (e: Throwable) {
            RsLog.logDownloadDeviceLog("上传设备日志失败 ${e.message}")
        }


    }


    /**
     * Bridges the callback-based startUpload to a ListenableFuture: onSuccess completes it with
     * true and onError with the throwable. The upload key comes from UploadHelper for this sn with
     * the DEVICE_LOG type.
     */
    private fun uploadLogs(
        sn: String,
        uploadTaskArray: List<FileEntity>,
    ): ListenableFuture<Boolean> = CallbackToFutureAdapter.getFuture { completer ->
        val uploadKey = UploadHelper.instance.buildUploadKey(sn, UploadHelper.UploadType.DEVICE_LOG)
        ProjectUploadVModel.instance.startUpload(uploadKey, uploadTaskArray, object :
            UploadCallback() {
            override fun onError(throwable: Throwable) {
                RsLog.logDownloadDeviceLog("上传设备日志失败：e=${throwable.message}")
                completer.setException(throwable)
            }

            override fun onProgress(progress: Int) = Unit

            override fun onSuccess() {
                RsLog.logDownloadDeviceLog("上传设备日志成功")
                completer.set(true)
            }

            // onFinish and onProgress leave the future untouched; onFinish only writes a log line.
            override fun onFinish() = RsLog.logDownloadDeviceLog("上传设备日志开始")
        })
    }

    /**
     * Set by the two download entry points and cleared either by their early exits or by
     * downloadLogs. The private setter leaves outside code read-only access.
     */
    @Volatile
    var isDownloading = false
        private set

    /**
     * Set and cleared only inside uploadDeviceLog.
     */
    @Volatile
    var isUploading = false
        private set

    /**
     * sn comes from systemInfo2. When it is null or empty the flag is cleared here, because
     * downloadLogs, which clears it otherwise, is never reached.
     */
    fun downloadPoincareLogs(poincareDeviceVModel: PoincareDeviceVModel) {
        if (isDownloading) {
            RsLog.logDownloadDeviceLog("isDownloading ignore")
            return
        }
        isDownloading = true
        val sn = poincareDeviceVModel.systemInfo2?.sn

        RsLog.logDownloadDeviceLog("downloadPoincareLogs start $sn")
        if (sn.isNullOrEmpty()) {
            isDownloading = false
            return
        }
        val snDir = ProjectFileManager.getPoincareLogDir(sn)
        downloadLogs(
            poincareRecordKey,
            snDir,
            sn,
            poincareDeviceVModel::fetchSyncText,
            { fileName, localUrl ->
                poincareDeviceVModel.downloadFileSync(fileName, localUrl)
            },
            { filePath ->
                poincareDeviceVModel.checkFileExists(filePath)
            }
        )
    }

    /**
     * observeForever registers without a lifecycle owner, so each call adds another observer and
     * every later change of inUsedDevice is logged once per registration.
     */
    fun init() {
        DeviceVModel.instance.inUsedDevice.observeForever {
            logConnectResult(it)
        }
    }

    /**
     * getSystemInfo delivers the serial number in a callback, so isDownloading stays true until
     * that callback either clears it for a null or empty deviceId or hands off to downloadLogs.
     */
    fun downloadGaloisLogs(galoisDeviceModel: GaloisDeviceModel) {
        if (isDownloading) {
            RsLog.logDownloadDeviceLog("isDownloading ignore")
            return
        }
        isDownloading = true
        RsLog.logDownloadDeviceLog("downloadGaloisLogs start")
        galoisDeviceModel.getSystemInfo { info ->
            val sn = info?.deviceId.orEmpty()
            if (sn.isEmpty()) {
                RsLog.logDownloadDeviceLog("getSystemInfo sn is empty")
                isDownloading = false
                return@getSystemInfo
            }
            val snDir = ProjectFileManager.getGaloisLogSnDir(sn)
            downloadLogs(
                galoisRecordKey,
                snDir,
                sn,
                galoisDeviceModel::requestDeviceData,
                { fileName, localUrl -> galoisDeviceModel.downloadDeviceFile(fileName, localUrl) },
                { filePath -> galoisDeviceModel.hasDeviceFile(filePath) },
            )
        }
    }
}
