/*
 * Runs every upload in the app's project flow as one shared object: it turns local files into
 * FileEntity lists, zipping folders first where needed, and starts them through the internal
 * startUpload, which labels callbacks of the nested UploadCallback with their upload id. A full
 * project upload (uploadProject) posts an INIT state, registers progress, finish, fail and cancel
 * listeners on DerivedNoticeCenter keyed by the project id, and only then starts
 * DerivedManager.uploadShootFiles. Every project state passes through updateProjectData, which
 * writes both the global projectData and a per-project LiveData in projectDataMap. Single-file
 * uploads are tracked in zipUploadTasks and photoUploadTasks, and cancelUploads cancels and clears
 * the zip tasks.
 */
package com.ellario.android.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lansaren.android.base.RsBase
import com.lansaren.android.capture.CaptureGlobal
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.filetransfer.base.FileUploadTask
import com.lansaren.android.filetransfer.base.TransferClient
import com.lansaren.android.filetransfer.base.UploadCallback
import com.lansaren.android.lazyInstance
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.DeviceType
import com.lansaren.android.model.ProjectModel
import com.lansaren.android.model.ProjectUploadResult
import com.lansaren.android.model.ScanModel
import com.lansaren.android.model.ShootBZipResult
import com.lansaren.android.model.UploadGaloisZipResult
import com.lansaren.android.model.UploadedInfo
import com.lansaren.android.postWrapped
import com.lansaren.android.project.ProjectDataManager
import com.lansaren.android.project.ProjectFileManager
import com.lansaren.android.structure.livedata.RsBufferedMutableLiveData
import com.lansaren.android.utils.FileUtils
import com.lansaren.android.utils.MD5Util
import com.lansaren.android.utils.UploadHelper
import com.lansaren.android.utils.ZipUtils
import com.ellario.android.viewmodel.helper.derived.DerivedManager
import com.ellario.android.viewmodel.helper.derived.DerivedNoticeCenter
import com.ellario.android.viewmodel.helper.derived.listeners.UploadListener
import com.ellario.android.viewmodel.helper.derived.params.UploadFileParam
import java.io.File

/**
 * Being an object, every caller shares the same task lists, LiveData and map, whichever screen
 * started the upload.
 */
object ProjectUploadVModel : ViewModel() {
    /**
     * JvmName makes this getter compile as instance(), so it does not clash with the explicit
     * getInstance() below on the JVM; both return this same object.
     */
    @get:JvmName("instance")
    val instance get() = this

    fun getInstance() = this


    /**
     * Every startUpload, log and cancel call in this object goes through this one client, obtained
     * through lazyInstance from VModelGlobal.client.
     */
    private val transferClient: TransferClient by lazyInstance { VModelGlobal.client }

    /**
     * The callbacks of this object's uploads get the upload id with the uploaded files' urls on
     * success, and the error message on failure.
     */
    abstract class UploadCallback : com.lansaren.android.filetransfer.base.UploadCallback() {
        /**
         * Stays empty unless the internal startUpload sets it before starting the task; the two
         * abstract callbacks receive whatever value it holds at that moment.
         */
        internal var uploadId = ""
        /**
         * Grows by one access url per onFileUploaded call and is never cleared, so each upload
         * needs its own callback instance.
         */
        private val urls = mutableListOf<String>()

        /**
         * Called from the no-argument onSuccess once the transfer finishes; the subclasses below
         * use it to delete temporary zips or hand results to their caller.
         */
        abstract fun onSuccess(uploadId: String, urls: List<String>)

        abstract fun onFailed(uploadId: String, msg: String?)

        override fun onStart() {}

        override fun onProgress(progress: Int) {}

        override fun onFileUploaded(fileEntity: FileEntity, accessUrl: String) {
            urls.add(accessUrl)
        }

        /**
         * toList() hands over a snapshot, so later additions to urls cannot change the list the
         * subclass already received.
         */
        override fun onSuccess() {
            onSuccess(uploadId, urls.toList())
        }

        /**
         * The throwable's message may be null and is passed on unchanged, so onFailed
         * implementations must accept a null msg.
         */
        override fun onError(throwable: Throwable) {
            onFailed(uploadId, throwable.message)
        }
    }

    /**
     * Holds one LiveData per key, created on demand by getOrCreateProjectLiveData.
     * updateProjectData writes under the mapped phone project id, and getProjectLiveData reads
     * under whatever id its caller passes.
     */
    val projectDataMap: MutableMap<String, MutableLiveData<ProjectUploadResult>> by lazy { mutableMapOf() }

    /**
     * Receives every ProjectUploadResult posted by updateProjectData for all projects, so
     * observers must filter by uploadProjectId themselves.
     */
    private val mutableProjectData: RsBufferedMutableLiveData<ProjectUploadResult> by lazy { RsBufferedMutableLiveData<ProjectUploadResult>() }

    /**
     * The lazy returns the same object as mutableProjectData under its mutable type, not a
     * read-only view or a copy.
     */
    val projectData: RsBufferedMutableLiveData<ProjectUploadResult> by lazy { mutableProjectData }

    internal val _projectData get() = mutableProjectData

    /**
     * Written only by uploadGaloisZip callbacks through postValue; uploadGaloisZipResult and
     * galoisZipResult expose this same instance read-only.
     */
    private val mutableGaloisZipResult: MutableLiveData<UploadGaloisZipResult> by lazy { MutableLiveData<UploadGaloisZipResult>() }

    val uploadGaloisZipResult: LiveData<UploadGaloisZipResult> by lazy { mutableGaloisZipResult }

    internal val _uploadGaloisZipResult get() = mutableGaloisZipResult

    val galoisZipResult: LiveData<UploadGaloisZipResult> get() = uploadGaloisZipResult

    /**
     * No method in this object posts to it; writers reach it through _shootBZipResult and readers
     * through shootBZipResult.
     */
    private val mutableShootBZipResult: MutableLiveData<ShootBZipResult> by lazy { MutableLiveData<ShootBZipResult>() }

    internal val _shootBZipResult get() = mutableShootBZipResult

    val shootBZipResult: LiveData<ShootBZipResult> by lazy { mutableShootBZipResult }

    //上传照片相关 filetransfer
    internal val photoUploadTasks = mutableListOf<FileUploadTask>()


    /**
     * @param uploadId 本地生成的上传唯一id 工程用服务端id
     */
    internal fun startUpload(
        uploadId: String, files: List<FileEntity>, uploadCallback: com.lansaren.android.filetransfer.base.UploadCallback
    ): FileUploadTask {
        (uploadCallback as? UploadCallback)?.uploadId = uploadId
        // Only callbacks of the nested UploadCallback type get the id; any other UploadCallback
        // passes through unchanged. The returned task is what cancelUploads and photoUploadTasks
        // keep to track or cancel the upload later.
        return transferClient.startUpload(uploadId, files, uploadCallback = uploadCallback)
    }


    /**
     * Public entry point whose defaults let callers pass just the model; it forwards everything to
     * startUploadTask.
     */
    fun startUpload(projectModel: ProjectModel, forceUpload: Boolean = false, directUpload: Boolean = false, auth: String? = null) {
        startUploadTask(projectModel, forceUpload, directUpload, auth)
    }

    /**
     * Logs the flags and hands only the model to uploadProject, so isAuto keeps its default of
     * false on this path.
     */
    fun startUploadTask(uploadModel: ProjectModel, forceUpload: Boolean, directUpload: Boolean, auth: String?) {
        RsLog.logDefault("startUploadTask ${uploadModel.projectId} forceUpload = $forceUpload directUpload = $directUpload")
        uploadProject(uploadModel)
    }

    /**
     * Builds the starting progress from the stored UploadedInfo, posts INIT, wires the
     * DerivedNoticeCenter listeners for this project id, and then starts the shoot-file upload
     * under the chosen uploadId.
     */
    fun uploadProject(projectModel: ProjectModel, isAuto: Boolean = false) {
        // A project with an offline record is reported and skipped before any listener is
        // registered or any state is posted.
        val existOfflineRecord = ProjectUploadRecorder.hasOffLineRecord(projectModel.projectId)
        val projectId = projectModel.projectId

        // uploadSize is a percentage from 0 to 100 and stays 0 unless every scan already has a
        // size entry.
        val uploadId: String
        var uploadSize = 0
        val uploadedScansSize = mutableListOf<String>()

        RsLog.logDefault("上传项目 ${projectModel.serverProjectId} ${projectModel.projectId}")
        if (existOfflineRecord) {
            RsLog.logDefault("ignore upload")
            CaptureGlobal.reportError("重复执行上传", "${projectModel.projectId}", "不需要解决", "", null)
            return
        }
        // Poincare-device projects upload under a type-specific key; every other project uses the
        // plain project key that cancelUpload and clearUploadedSizeInfo also build.
        if (projectModel.device_type == DeviceType.POINCARE.value) {
            uploadId = UploadHelper.buildUploadKey(projectModel.serverProjectId, UploadHelper.UploadType.POINCARE_NATIVE_INFO)
        } else {
            uploadId = UploadHelper.buildProjectKey(projectModel.serverProjectId)
        }
        transferClient.log(uploadId)
        //初始化此次上传信息
        val uploadedInfo: UploadedInfo? = ProjectDataManager.getUploadedScans(uploadId)
        // A null record means a first upload, which keeps uploadSize at 0 and passes null into the
        // INIT result.
        if (uploadedInfo != null) {
            //更新上传进度
            uploadedScansSize.addAll(uploadedInfo.scansInfoNew)
            // These are the scan ids the project expects to find among the zipped entries.
            val allScans = projectModel.scanModels.map {
                it.scanId
            }
            //已上传的扫描元
            val uploadedScans = uploadedInfo.totalSizeInfo.entries.map {
                // Keys of totalSizeInfo are read as file paths, and only names made of digits
                // followed by .zip count. For example, keys ending in 3.zip, 7.zip and log.txt
                // yield the ids 3 and 7.
                File(it.key)
            }.filter {
                it.name.matches(Regex("^\\d+\\.zip$"))
            }.map {
                it.nameWithoutExtension
            }

            //所有扫描点已经全部压缩完毕
            if (allScans.minus(uploadedScans).isEmpty()) {
                // Progress is resumed only when no expected scan is missing from the zipped
                // entries; otherwise uploadSize stays 0.
                var uploadedSize = 0L
                var totalSize = 0L
                uploadedInfo.scansSizeInfo.values.forEach {
                    uploadedSize += it
                }
                uploadedInfo.totalSizeInfo.values.forEach {
                    totalSize += it
                }
                // Adding 1 to the divisor avoids division by zero when nothing is recorded. For
                // example, 50 uploaded out of 199 total gives 50*100/200 = 25, and 0 out of 0
                // gives 0.
                uploadSize = (uploadedSize * 100 / (totalSize + 1)).toInt()
                if (uploadSize > 100) {
                    uploadSize = 0 //防止出现大于100的问题
                }
            }

        }

        // INIT carries the resumed percentage and the stored record, so an observer can redraw
        // earlier progress before new notices arrive.
        val init = ProjectUploadResult(
            ProjectUploadResult.State.INIT,
            uploadId,
            uploadSize,
            uploadedInfo,
            isAuto = isAuto
        )
        //上传native数据
        ProjectMixUploadHelper.getMixUpload(projectModel.serverProjectId).onUploadAdded(ProjectMixUploadHelper.nativeUploadTag, init)?.apply {
            // Runs only when onUploadAdded returns a result. A null return leaves projectData
            // unchanged.
            updateProjectData(this)
        }
        // The progress closure captures this value, so the first log line shows the time since the
        // epoch as its interval, and later lines show the real gap between notices.
        var lastNoticeTime = 0L
        // Each progress value from DerivedNoticeCenter is posted as a PROGRESS result under the
        // same uploadId as the INIT result.
        DerivedNoticeCenter.setProgressListener(projectId) {
            val now = System.currentTimeMillis()
            RsLog.logDefault("derived notice ${projectModel.projectId} interval ${now - lastNoticeTime}")
            lastNoticeTime = now
            updateProjectData(ProjectUploadResult(ProjectUploadResult.State.PROGRESS, uploadId, it))
        }
        //开启上传
        DerivedNoticeCenter.setFinishListener(projectId) {
            // On finish, SUCCESS is posted and then every shoot-file upload listener of the
            // project is removed, including the cancel listener registered below, so a later
            // cancel of this run posts nothing.
            RsLog.logDefault("derived ready ${projectModel.projectId} $uploadId isAuto = $isAuto uploaded = ${uploadedScansSize.size}")
            updateProjectData(ProjectUploadResult(ProjectUploadResult.State.SUCCESS, uploadId))
            DerivedNoticeCenter.unRegisterAllShootFileUploadListener(projectId)
        }
        // A failed file stops the whole upload (UploadProjectTask), as a failed task does.
        DerivedNoticeCenter.setFailListener(projectId) {
            // The exception reaches observers as rsException, and listener removal follows just as
            // it does on success.
            updateProjectData(ProjectUploadResult(ProjectUploadResult.State.FAIL, uploadId, rsException = it))
            DerivedNoticeCenter.unRegisterAllShootFileUploadListener(projectId)
        }
        // A cancelled upload (cancelUpload stops its task) posts its state, as a failed one does.
        DerivedNoticeCenter.registerShootFileUploadListener(projectId, object : UploadListener {
            // Posts CANCEL without an exception, so observers can tell a cancel apart from a FAIL
            // result.
            override fun onUploadCancelled(param: UploadFileParam) {
                updateProjectData(ProjectUploadResult(ProjectUploadResult.State.CANCEL, uploadId))
                DerivedNoticeCenter.unRegisterAllShootFileUploadListener(projectId)
            }
        })

        //上传衍生数据
        DerivedManager.uploadShootFiles(projectModel.projectId, uploadId)
    }

    /**
     * Zips the align_data, align_source and align_log folders of the mapped project into
     * same-named zips in the project folder and uploads the zips that exist under the
     * NATIVE_ALGORITHM_LOG key. A zip is rebuilt only when its source folder exists, so a zip left
     * from an earlier run is uploaded as it stands when its folder is gone.
     */
    fun uploadAlignData(serverProjectId: String) {
        val fileList = mutableListOf<FileEntity>()
        val projectDir = ProjectFileManager.getProjectDir(ProjectDataManager.getMappedProjectId(serverProjectId))
        val alignZipOutDir = File(projectDir, "align_data")
        val alignSourceZipOutDir = File(projectDir, "align_source")
        val alignLogZipOutDir = File(projectDir, "align_log")
        val alignZipOutPath = File(projectDir, "align_data.zip")
        val alignSourceZipOutPath = File(projectDir, "align_source.zip")
        val alignLogZipOutPath = File(projectDir, "align_log.zip")
        // The old zip is deleted first so that ZipUtils writes a fresh archive from the folder's
        // current files.
        if (alignZipOutDir.exists() && alignZipOutDir.isDirectory) {
            if (alignZipOutPath.exists()) {
                alignZipOutPath.delete()
            }
            val alignList = ArrayList<File>()
            alignZipOutDir.listFiles().forEach { file ->
                alignList.add(file)
            }
            ZipUtils.zipFiles(alignList, alignZipOutPath)
        }
        if (alignSourceZipOutDir.exists() && alignSourceZipOutDir.isDirectory) {
            if (alignSourceZipOutPath.exists()) {
                alignSourceZipOutPath.delete()
            }
            val alignSourceList = ArrayList<File>()
            alignSourceZipOutDir.listFiles().forEach { file ->
                alignSourceList.add(file)
            }
            ZipUtils.zipFiles(alignSourceList, alignSourceZipOutPath)
        }
        if (alignLogZipOutDir.exists() && alignLogZipOutDir.isDirectory) {
            if (alignLogZipOutPath.exists()) {
                alignLogZipOutPath.delete()
            }
            val alignLogList = ArrayList<File>()
            alignLogZipOutDir.listFiles().forEach { file ->
                alignLogList.add(file)
            }
            ZipUtils.zipFiles(alignLogList, alignLogZipOutPath)
        }

        // The project's db version names the remote folder, giving paths such as
        // <dbInfo>/align_data.zip.
        val dbInfo = ProjectDataManager.getProjectDbVersion(ProjectDataManager.getMappedProjectId(serverProjectId))
        // An entity is added only for zips that exist, and startUpload is still called when none
        // of the three does.
        if (alignZipOutPath.exists()) {
            val localFilePath = alignZipOutPath.absolutePath
            val troopFilePath = "${dbInfo}/align_data.zip"
            val fileEntity = FileEntity("align_data", localFilePath, troopFilePath)
            fileList.add(fileEntity)
        }
        if (alignSourceZipOutPath.exists()) {
            val localFilePath = alignSourceZipOutPath.absolutePath
            val troopFilePath = "${dbInfo}/align_source.zip"
            val fileEntity = FileEntity("align_source", localFilePath, troopFilePath)
            fileList.add(fileEntity)
        }
        if (alignLogZipOutPath.exists()) {
            val localFilePath = alignLogZipOutPath.absolutePath
            val troopFilePath = "${dbInfo}/align_log.zip"
            val fileEntity = FileEntity("align_log", localFilePath, troopFilePath)
            fileList.add(fileEntity)
        }

        startUpload(UploadHelper.buildUploadKey(serverProjectId, UploadHelper.UploadType.NATIVE_ALGORITHM_LOG),
            fileList,
            object : UploadCallback() {
                override fun onSuccess(uploadId: String, urls: List<String>) {
                    // All three zips are deleted on success even if some were never built;
                    // File.delete on a missing file just returns false. On failure they stay until
                    // the next run rebuilds or reuses them.
                    alignZipOutPath.delete()
                    alignSourceZipOutPath.delete()
                    alignLogZipOutPath.delete()
                }

                override fun onFailed(uploadId: String, msg: String?) {
                    RsLog.logUpload("uploadAlignData failed $msg")
                }
            }
        )
    }


    /**
     * 生成伽罗华日志并且上传
     */
    @Synchronized
    fun uploadGaloisLog(offlineId: String, sn: String) {
        // @Synchronized locks this object, so this method and uploadShootLog never run at the same
        // time, which also keeps two callers off the single shared galoisLog.zip.
        RsLog.logDefault("开始上传伽罗华日志 offlineId = $offlineId sn = $sn")
        // Without a local model or a server id, nothing is zipped or uploaded, because the upload
        // key is built from the server id.
        val projectModel = ProjectDataManager.getProjectModel(offlineId) ?: run {
            RsLog.logDefault("没有找到本地project")
            return
        }
        if (projectModel.serverProjectId.isEmpty()) {
            RsLog.logDefault("本地project没有服务端id")
            return
        }
        val serverProjectId = projectModel.serverProjectId
        val fileList = mutableListOf<FileEntity>()
        // A null log folder and a folder that does not exist both end the call after a log line,
        // with no upload started.
        val dir: File = ProjectFileManager.getGaloisLogFile(offlineId, sn) ?: let {
            RsLog.logDefault("伽罗华日志文件夹不存在")
            return
        }
        if (dir.exists()) {
            val projectDir = ProjectFileManager.getRootDir()
            // The zip goes in the root dir under one fixed name for every project, and any
            // leftover from an earlier run is removed first.
            val zipDir = File(projectDir, "galoisLog.zip")
            if (zipDir.exists()) {
                zipDir.delete()
            }
            // A zipping failure is only logged; the upload below still starts, possibly with an
            // empty file list.
            try {
                //压缩为zip
                ZipUtils.zipFile(dir, zipDir)
                if (zipDir.exists()) {
                    val localPath = zipDir.absolutePath
                    // The timestamp gives each run a distinct file key even though the zip name
                    // never changes.
                    val key = "galois${System.currentTimeMillis()}"
                    // The remote path is the zip name under a folder named by sn; for sn A1 it is
                    // /A1/galoisLog.zip.
                    val troopPath = File("/$sn", zipDir.name).absolutePath
                    val fileEntity = FileEntity(key, localPath, troopPath)
                    fileList.add(fileEntity)
                }
            } catch (e: Exception) {
                RsLog.logUpload("准备伽罗华日志 failed e = ${e.message}")
            }

            val uploadId = UploadHelper.buildUploadKey(serverProjectId, UploadHelper.UploadType.GALOIS_LOG)
            startUpload(uploadId, fileList, object : UploadCallback() {
                override fun onSuccess(uploadId: String, urls: List<String>) {
                    // The zip is deleted only on success; after a failure it stays until the next
                    // run deletes it before zipping again.
                    zipDir.delete()
                }

                override fun onFailed(uploadId: String, msg: String?) {
                    RsLog.logUpload("uploadGaloisLog failed $msg")
                }
            })
        } else {
            RsLog.logDefault("伽罗华日志文件夹不存在")
            return
        }
    }

    private val zipUploadTasks = mutableListOf<FileUploadTask>()

    /**
     * 上传伽罗华边拍边传的重建包
     */
    fun uploadGaloisZip(serverProjectId: String, scanID: String, file: File, callBack: ((Boolean) -> Unit)? = null) {
        RsLog.logDefault("伽罗华边拍边上传准备发出指令$scanID.zip")
        val fileList = mutableListOf<FileEntity>()
        val startTime = System.currentTimeMillis()
        try {
            if (file.exists()) {
                val key = file.name
                val localPath = file.absolutePath
                val troopPath = "/derived/" + file.name
                val fileEntity = FileEntity(key, localPath, troopPath)
                fileList.add(fileEntity)

                val uploadId = UploadHelper.buildUploadKey(serverProjectId, UploadHelper.UploadType.UNFINISHED_PROJECT)
                val uploadFileTask: FileUploadTask =
                    startUpload(uploadId, fileList, object : UploadCallback() {
                        override fun onSuccess(uploadId: String, urls: List<String>) {
                            RsLog.logDefault("$key upload success, cost ${System.currentTimeMillis() - startTime}ms, ${file.name} $serverProjectId")
                            // Elapsed time counts from method entry, and size uses integer
                            // division, so a 5000-byte file reports 4 KB. postValue lets the
                            // callback post from any thread.
                            mutableGaloisZipResult.postValue(UploadGaloisZipResult(scanID, 1, System.currentTimeMillis() - startTime, file.length() / 1024, ""))
                            callBack?.invoke(true)
                        }

                        override fun onFailed(uploadId: String, msg: String?) {
                            RsLog.logUpload("$key upload failed $msg")
                            mutableGaloisZipResult.postValue(UploadGaloisZipResult(scanID, 0, System.currentTimeMillis() - startTime, file.length() / 1024, msg))
                            callBack?.invoke(false)
                        }
                    })
                // Tasks are kept even after they finish; only cancelUploads empties this list.
                zipUploadTasks.add(uploadFileTask)
            }
        } catch (e: Exception) {
            RsLog.logUpload("uploadPhoneShootPhoto failed e = ${e.message}")
        }
    }


    /**
     * 上传日志
     */
    @Synchronized
    fun uploadShootLog(projectId: String) {
        // Stages the past week's logs, native tombstones, each scan's output log and a
        // manual-align list, then zips the staging folder and uploads the zip and the list under
        // the NATIVE_LOG key. The staging folder is deleted in the finally block whether or not
        // staging succeeds.
        val fileList = mutableListOf<FileEntity>()
        val mappedProjectId = ProjectDataManager.getMappedProjectId(projectId)
        val projectDir = ProjectFileManager.getProjectDir(mappedProjectId)
        val dir = File(projectDir, "shootLog")
        //清空文件夹
        if (dir.exists()) {
            FileUtils.deleteDirectory(dir.absolutePath)
        } else {
            dir.mkdirs()
        }
        // 604800000 ms is 7 × 24 × 60 × 60 × 1000, one week back from now.
        val now = System.currentTimeMillis()
        val logFileList = ArrayList<File>()
        //只获取最近一周的日志
        logFileList.addAll(RsLog.getLogFilesBetween(now - 604800000L, now))

        // Tombstones are copied inside the staging folder so that they end up in the same zip.
        val tombstonesDir = File(dir, "tombstones")

        // The zip lives outside the staging folder, so the zip does not include itself and
        // survives the finally block that deletes the staging folder.
        val zipDir = File(projectDir, "shootLogZip")
        //清空文件夹
        if (zipDir.exists()) {
            FileUtils.deleteDirectory(zipDir.absolutePath)
        } else {
            zipDir.mkdirs()
        }
        // The timestamp makes each zip name unique, and the name also serves as the file key
        // below.
        val path = "shootLog_${now}.zip"
        val zipFile = File(zipDir, path)
        if (zipFile.exists()) {
            zipFile.delete()
        }

        try {
            for (file in logFileList) {
                FileUtils.copyFile(file, File(dir, file.name))
            }
            // Native crash tombstones are read from the app's internal files dir.
            val nativeCrashPath = File(RsBase.getApplication().filesDir, "tombstones")
            FileUtils.copyDirectoryContents(nativeCrashPath.absolutePath, tombstonesDir.absolutePath)
            //拷贝结果数据
            val projectModel = ProjectDataManager.getProjectModel(mappedProjectId)!!
            for (scanModel in projectModel.scanModels) {
                // A scan whose output file does not exist is skipped without error.
                val outPutLogPath = ProjectFileManager.getOutputFilterPlyFileOrLog(projectModel.projectId, scanModel.scanId)
                val file = File(outPutLogPath)
                if (file.exists()) {
                    FileUtils.copyFile(file, File(dir, file.name))
                }
            }
            //压缩为zip
            ZipUtils.zipFile(dir, zipFile)
            // Both uploaded files go under /<dbVersion>/ on the remote side.
            val dbVersion = ProjectDataManager.getProjectDbVersion(mappedProjectId)
            val troopRoot = "/${dbVersion}/"
            if (zipFile.exists()) {
                val localPath = zipFile.absolutePath
                val troopPath = File(troopRoot, zipFile.name).absolutePath
                val fileEntity = FileEntity(path, localPath, troopPath)
                fileList.add(fileEntity)
            }

            // Writes one line per scan as id, a space, then true or false, with no trailing
            // newline; two scans give s1 true, a newline, then s2 false.
            val ss: List<ScanModel> = projectModel.scanModels
            val minString: StringBuilder = StringBuilder()
            for (i in ss.indices) {
                minString.append(ss[i].scanId).append(" ").append(ss[i].isManualAligned.toString())
                if (i < ss.size - 1) {
                    minString.append("\n")
                }
            }
            // The list is written to extra/<dbVersion>/is_scan_manual_align.txt in the project
            // folder, and this file is not removed by the finally block.
            val extraFile = File(projectDir, "extra")
            if (!extraFile.exists()) {
                extraFile.mkdirs()
            }
            // An empty dbVersion is only logged, and preparation carries on.
            if (projectModel.dbVersion.isNullOrEmpty()) {
                RsLog.logDefault("${projectModel.projectId}dbVersion为空")
            }
            val dbFile = File(extraFile, projectModel.dbVersion)
            if (!dbFile.exists()) {
                dbFile.mkdirs()
            }
            // The old file is deleted first because appendStringToFile would otherwise add to the
            // previous content.
            val scanFile = File(dbFile, "is_scan_manual_align.txt")
            if (scanFile.exists()) {
                scanFile.delete()
            }

            FileUtils.appendStringToFile(minString.toString(), scanFile)
            val key = scanFile.name
            val localFilePath = scanFile.absolutePath
            val troopFilePath = File(troopRoot, scanFile.name).absolutePath
            val fileEntity = FileEntity(key, localFilePath, troopFilePath)
            fileList.add(fileEntity)
        } catch (e: Exception) {
            RsLog.logUpload("prepareLog failed e = ${e.message}")
        } finally {
            FileUtils.deleteDirectory(dir.absolutePath)
        }
        // The key uses projectId as passed in, not the mapped id, and the upload starts even after
        // a caught exception.
        val uploadId = UploadHelper.buildUploadKey(projectId, UploadHelper.UploadType.NATIVE_LOG)
        startUpload(uploadId, fileList, object : UploadCallback() {
            override fun onSuccess(uploadId: String, urls: List<String>) {
                RsLog.logUpload("uploadShootLog success $uploadId")
            }

            override fun onFailed(uploadId: String, msg: String?) {
                RsLog.logUpload("uploadShootLog failed $msg")
            }
        })
    }

    /**
     * Uploads every file to /derived/<scanID>/originP/<name>. The first missing file ends the call
     * with nothing uploaded and block never called; the task is not added to any tracked list.
     */
    fun uploadPhoneShootOriginP(serverProjectId: String, scanID: String, fileList: List<File>, block: (Boolean) -> Unit) {
        val fileEntityList = mutableListOf<FileEntity>()
        try {
            for (file in fileList) {
                if (file.exists()) {
                    val localPath = file.absolutePath
                    val key = file.name
                    val troopPath = File("/derived/$scanID/originP", file.name).absolutePath
                    val fileEntity = FileEntity(key, localPath, troopPath)
                    fileEntityList.add(fileEntity)
                } else {
                    RsLog.logDefault("服务端全景深度上传点位$scanID" + "的" + file.name + "发现不存在")
                    return
                }
            }

            val uploadId = UploadHelper.buildUploadKey(serverProjectId, UploadHelper.UploadType.UNFINISHED_PROJECT)
            // block gets true or false once the transfer ends; an exception while building the
            // list is only logged and block is not called.
            startUpload(uploadId, fileEntityList, object : UploadCallback() {
                override fun onSuccess(uploadId: String, urls: List<String>) {
                    block(true)
                }

                override fun onFailed(uploadId: String, msg: String?) {
                    RsLog.logUpload("uploadPhoneShootOriginP $scanID failed $msg")
                    block(false)
                }
            })
        } catch (e: Exception) {
            RsLog.logUpload("uploadPhoneShootPhoto failed e = ${e.message}")
        }
    }

    /**
     * 上传原始照片
     */
    fun uploadPhoneShootPhoto(serverProjectId: String, scanID: String, file: File, block: (Boolean) -> Unit) {
        // Uploads one original photo to /derived/<scanID>/originP/<name> and tracks its task in
        // photoUploadTasks until a callback removes it. If the file is missing, nothing starts and
        // block is not called.
        RsLog.logDefault("服务端全景深度uploadPhoneShootPhoto发出请求" + file.name)
        val fileList = mutableListOf<FileEntity>()
        try {
            if (file.exists()) {
                val key = file.name
                val localPath = file.absolutePath
                val troopPath = File("/derived/$scanID/originP", file.name).absolutePath
                val fileEntity = FileEntity(key, localPath, troopPath)
                fileList.add(fileEntity)

                val uploadId = UploadHelper.buildUploadKey(serverProjectId, UploadHelper.UploadType.UNFINISHED_PROJECT)
                var uploadFileTask: FileUploadTask? = null
                // The callback refers to its own task, which exists only once startUpload returns,
                // so the nullable var is filled by this assignment and read later in the
                // callbacks.
                uploadFileTask = startUpload(uploadId, fileList, object : UploadCallback() {
                    override fun onSuccess(uploadId: String, urls: List<String>) {
                        uploadFileTask?.let { photoUploadTasks.remove(it) }
                        block(true)
                    }

                    override fun onFailed(uploadId: String, msg: String?) {
                        RsLog.logUpload("uploadPhoneShootPhoto $scanID $key failed $msg")
                        uploadFileTask?.let { photoUploadTasks.remove(it) }
                        block(false)
                    }
                })
                // Adding the task after startUpload returns keeps it listed until onSuccess or
                // onFailed removes it.
                photoUploadTasks.add(uploadFileTask)
            }
        } catch (e: Exception) {
            RsLog.logUpload("uploadPhoneShootPhoto failed e = ${e.message}")
        }
    }

    /**
     * 上传用户头像
     */
    fun uploadUserAvatar(photoPath: String, userId: String, userIdentity: String, urlCallback: (String) -> Unit, failCallBack: () -> Unit) {
        // Uploads the avatar under the key userId + userIdentity, naming it remotely by the file's
        // MD5 plus its extension; urlCallback gets the first access url.
        val fileList = mutableListOf<FileEntity>()
        val file = File(photoPath)
        try {
            if (file.exists()) {
                val name = file.name
                // The extension starts at the first dot: photo.v2.jpg gives .v2.jpg, while .jpg
                // (dot at index 0) and names without a dot give an empty extension.
                val index: Int = name.indexOf(".")
                val extension = if (index != -1 && index != 0) {
                    name.substring(index)
                } else {
                    ""
                }
                val key = userId + userIdentity
                val localPath = file.absolutePath
                val troopPath = File(MD5Util.getFileMd5(file)).absolutePath + extension
                val fileEntity = FileEntity(key, localPath, troopPath)
                fileList.add(fileEntity)
            }
        } catch (e: Exception) {
            RsLog.logUpload("uploadUserAvatar failed e = ${e.message}")
        }

        //上传
        val uploadId = UploadHelper.buildUploadKey(userId + userIdentity, UploadHelper.UploadType.USER_AVATAR)
        // The upload starts even when the file was missing or preparation threw; with no files, no
        // url comes back, and onSuccess turns that into failCallBack.
        startUpload(uploadId, fileList, object : UploadCallback() {
            override fun onSuccess(uploadId: String, urls: List<String>) {
                // Success without any access url counts as a failure for the caller.
                if (urls.isEmpty()) {
                    failCallBack()
                } else {
                    urlCallback(urls[0])
                }
            }

            override fun onFailed(uploadId: String, msg: String?) {
                failCallBack()
            }
        })
    }

    /**
     * Repeated calls with the same id return the same instance, so observers and updateProjectData
     * share one LiveData per key.
     */
    internal fun getOrCreateProjectLiveData(uploadId: String): MutableLiveData<ProjectUploadResult> {
        return projectDataMap[uploadId] ?: MutableLiveData<ProjectUploadResult>().also {
            projectDataMap[uploadId] = it
        }
    }


    /**
     * Registers a STARTED result under the server tag with the mix-upload helper; whatever
     * onUploadAdded returns is not posted, so projectData does not change here.
     */
    fun notifyUploadStarted(serverProjectId: String) {
        val uploadId = UploadHelper.buildProjectKey(serverProjectId)
        val init = ProjectUploadResult(
            ProjectUploadResult.State.STARTED,
            uploadId
        )
        ProjectMixUploadHelper.getMixUpload(serverProjectId).onUploadAdded(ProjectMixUploadHelper.serverUploadTag, init)
    }

    //取消边拍边传所有
    fun cancelUploads() {
        //取消所有发出的上传任务
        val originSize = zipUploadTasks.size
        // Only tasks that have neither succeeded nor failed are cancelled.
        val needCancelTasks: List<FileUploadTask> = zipUploadTasks.filter { task ->
            return@filter !task.isSucceeded && !task.isFailed
        }
        needCancelTasks.forEach {
            it.cancel()
        }

        // The expression equals needCancelTasks.size; with 5 tracked tasks of which 2 are
        // unfinished, it gives 5 - (5 - 2) = 2, the count logged as cancelled.
        val alreadyFinished: Int = originSize - (originSize - needCancelTasks.size)
        RsLog.logDefault("伽罗华边拍边上传发出取消指令，取消${alreadyFinished}个任务")
        // Finished and cancelled tasks are all dropped, so the next call sees only tasks added
        // after this one.
        zipUploadTasks.clear()
    }

    /**
     * Stops both halves of a project upload: the derived shoot-file upload by mapped phone project
     * id and the client task by the plain project key.
     */
    fun cancelUpload(serverProjectId: String) {
        RsLog.logDefault("取消上传")
        val uploadId = UploadHelper.buildProjectKey(serverProjectId)
        DerivedManager.cancelUpload(ProjectDataManager.getMappedProjectId(serverProjectId))
        transferClient.cancelUpload(uploadId)
    }

    /**
     * 清除正在上传内容的上次上传进度
     */
    fun clearUploadedSizeInfo(serverProjectId: String) {
        // Only scansSizeInfo is cleared and totalSizeInfo is kept, so the next uploadProject with
        // all scans zipped computes 0 * 100 / (total + 1) = 0%.
        val uploadId = UploadHelper.buildProjectKey(serverProjectId)
        val uploaded: UploadedInfo? = ProjectDataManager.getUploadedScans(uploadId)
        if (uploaded != null) {
            uploaded.scansSizeInfo.clear()
            ProjectDataManager.setUploadedInfo(uploadId, uploaded)
        }
    }

    fun getUploadLiveData(projectId: String) = getProjectLiveData(projectId)

    /**
     * Creates the entry if it is absent, so a screen can observe before any upload; it receives
     * data only when its id matches the mapped id used by updateProjectData.
     */
    fun getProjectLiveData(projectId: String): LiveData<ProjectUploadResult> {
        return getOrCreateProjectLiveData(projectId)
    }

    /**
     * 打包并上传安装检查的拼接数据
     */
    fun updateInstallInspection(serverProjectId: String) {
        // Without a mapped id, a model or any inspection shoot names, the method returns without
        // zipping or uploading.
        val mappedProjectId = ProjectDataManager.getMappedProjectId(serverProjectId)
        val projectModel = ProjectDataManager.getProjectModel(mappedProjectId)
        if (!mappedProjectId.isNullOrBlank() && projectModel != null && projectModel.installInspectionShootNames.isNotEmpty()) {
            val stitchFiles = ArrayList<File>()
            for (shootName in projectModel.installInspectionShootNames) {
                // For each shoot, a file named after the shoot inside its folder is tried first,
                // then getInstallInspectionFile; a shoot with neither is skipped.
                val shootDir = ProjectFileManager.getInstallInspectionDir(mappedProjectId, shootName)
                var stitchFile: File? = File(shootDir, shootName)
                if (!stitchFile!!.exists()) {
                    stitchFile = ProjectFileManager.getInstallInspectionFile(mappedProjectId, shootName)
                    if (stitchFile == null || !stitchFile.exists()) {
                        stitchFile = null
                    }
                }
                if (stitchFile != null) {
                    stitchFiles.add(stitchFile)
                }
            }
            // Returns before zipping when no shoot has a file, so no empty stitch_data.zip is
            // built.
            if (stitchFiles.isEmpty()) {
                return
            }
            val fileList = mutableListOf<FileEntity>()
            val projectDir = ProjectFileManager.getProjectDir(ProjectDataManager.getMappedProjectId(serverProjectId))
            val stitchDataZip = File(projectDir, "stitch_data.zip")
            if (stitchDataZip.exists()) {
                stitchDataZip.delete()
            }
            ZipUtils.zipFiles(stitchFiles, stitchDataZip)
            // The remote path is /<dbVersion>/stitch_data.zip, under the same NATIVE_ALGORITHM_LOG
            // key type as uploadAlignData.
            val troopRoot = "/" + ProjectDataManager.getProjectDbVersion(ProjectDataManager.getMappedProjectId(serverProjectId))
            if (stitchDataZip.exists()) {
                val localFilePath = stitchDataZip.absolutePath
                val troopFilePath = "$troopRoot/stitch_data.zip"
                val fileEntity = FileEntity("stitch_data", localFilePath, troopFilePath)
                fileList.add(fileEntity)
            }
            startUpload(UploadHelper.buildUploadKey(serverProjectId, UploadHelper.UploadType.NATIVE_ALGORITHM_LOG),
                fileList,
                object : UploadCallback() {
                    override fun onSuccess(uploadId: String, urls: List<String>) {
                        // The zip is removed only on success; a failed upload leaves it until the
                        // next call deletes it before zipping again.
                        stitchDataZip.delete()
                    }

                    override fun onFailed(uploadId: String, msg: String?) {
                        RsLog.logUpload("updateInstallInspection failed $msg")
                    }
                }
            )
            return
        }
    }

    /**
     * Both LiveData are set with .value, which LiveData allows only on the main thread, inside one
     * postWrapped block, so the global and the per-project data receive the same result together.
     */
    fun updateProjectData(result: ProjectUploadResult) {
        postWrapped {
            mutableProjectData.value = result
            // Readers (the project card, RsCapture) look the state up by the phone's project id.
            getOrCreateProjectLiveData(ProjectDataManager.getMappedProjectId(UploadHelper.extractProjectId(result.uploadProjectId))).value = result
        }
    }

    /**
     * 上传poincare进度通知
     */
    fun updatePoincareProgress(serverProjectId: String, uploadedSize: Int, serverUploadedSize: Long, isSuccess: Boolean = false) {
        // The result uses the plain project key, and uploadedSize is passed as its progress value,
        // while serverUploadedSize goes to the helper separately.
        val uploadId = UploadHelper.buildProjectKey(serverProjectId)
        RsLog.logDefault("poincare上传进度${uploadedSize}")
        // Reports SUCCESS when isSuccess is set, otherwise SERVER_PROGRESS. The result is posted
        // only when onUploadUpdated returns one.
        ProjectMixUploadHelper.getMixUpload(serverProjectId).onUploadUpdated(
            ProjectMixUploadHelper.serverUploadTag,
            ProjectUploadResult(
                if (isSuccess) ProjectUploadResult.State.SUCCESS else ProjectUploadResult.State.SERVER_PROGRESS,
                uploadId,
                uploadedSize
            ),
            serverUploadedSize
        )?.apply {
            updateProjectData(this)
        }
    }

    /**
     * A plain case-sensitive prefix test: an id starting with mix matches, while one starting with
     * Mix does not.
     */
    internal fun isMixUpload(uploadId: String): Boolean {
        return uploadId.startsWith("mix")
    }


}
