/*
 * Routes upload, zip, shoot-file download and tar download events to listeners registered per
 * project ID, all on one background HandlerThread. Each notify method packs the project ID, scan
 * ID, payload and optional RsException into an RsData, tags an Android Message with a MessageType
 * code and sends it to exeHandler. handleMessage passes that message to dispatchMessage, which
 * casts the payload for that code and calls every listener stored under the project ID. Register
 * and unregister calls are posted to the same handler, so the four listener maps are only read or
 * changed on that thread, and the looper applies queued registrations and events in the order they
 * were sent. Listener callbacks run on this background thread, not on the main thread.
 */
package com.ellario.android.viewmodel.helper.derived

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.lansaren.android.RsData
import com.lansaren.android.filetransfer.base.FileEntity
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException
import com.lansaren.android.wrapWithExceptionLog
import com.ellario.android.viewmodel.helper.derived.listeners.ShootFilesDownloadListener
import com.ellario.android.viewmodel.helper.derived.listeners.TarDownloadListener
import com.ellario.android.viewmodel.helper.derived.listeners.UploadListener
import com.ellario.android.viewmodel.helper.derived.listeners.ZipListener
import com.ellario.android.viewmodel.helper.derived.params.ShootFileDownloadParam
import com.ellario.android.viewmodel.helper.derived.params.TarDownloadParam
import com.ellario.android.viewmodel.helper.derived.params.UploadFileParam
import com.ellario.android.viewmodel.helper.derived.params.ZipFileParam

internal object DerivedNoticeCenter {
    /**
     * Returns the object itself, so DerivedNoticeCenter.instance and DerivedNoticeCenter refer to
     * the same singleton.
     */
    val instance get() = this


    /**
     * Created on first use by any notify, register or unregister call. Kotlin's default lazy is
     * synchronized, so concurrent first calls still create and start only one thread. The thread
     * is started before its looper is read, because HandlerThread.getLooper waits for the started
     * thread to prepare its looper.
     */
    private val exeHandler by lazy {
        val handlerThread = HandlerThread("DerivedNoticeCenter").apply { start() }
        object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                // The base Handler.handleMessage does nothing, so the real work is in
                // dispatchMessage. Runnables queued through postToHandler are run by Handler as
                // message callbacks and never reach this method.
                super.handleMessage(msg)
                this@DerivedNoticeCenter.dispatchMessage(msg)
            }
        }
    }

    /**
     * Each of the four maps goes from project ID to that project's listeners, kept in registration
     * order. Lists are created on first registration and stay in the map even after they are
     * cleared. Adding the same listener twice makes it fire twice per event. No locking is used,
     * because every access to these maps happens on exeHandler's thread.
     */
    private val shootFilesDownloadListeners: MutableMap<String, MutableList<ShootFilesDownloadListener>> by lazy { mutableMapOf() }
    private val tarDownloadListeners: MutableMap<String, MutableList<TarDownloadListener>> by lazy { mutableMapOf() }
    private val shootFilesZipListeners: MutableMap<String, MutableList<ZipListener>> by lazy { mutableMapOf() }
    private val shootFilesUploadListeners: MutableMap<String, MutableList<UploadListener>> by lazy { mutableMapOf() }


    /**
     * These codes become Message.what values. dispatchMessage selects its branch by them, so every
     * code must be unique across all groups.
     */
    object MessageType {
        // 下载拍摄文件
        // 开始下载;下载进度;下载成功;下载失败
        const val DOWNLOAD_SHOOT_FILE_START = 0x0B
        const val DOWNLOAD_SHOOT_FILE_PROGRESS = 0x0C
        const val DOWNLOAD_SHOOT_FILE_SUCCESSFUL = 0x0D
        const val DOWNLOAD_SHOOT_FILE_FAIL = 0x0E

        // 压缩拍摄文件
        // 开始压缩;压缩成功;压缩失败
        const val ZIP_SHOOT_FILE_START = 0x15
        const val ZIP_SHOOT_FILE_SUCCESSFUL = 0x16
        const val ZIP_SHOOT_FILE_FAIL = 0x17

        /**
         * 拍摄文件上传
         *  // 任务开始;单个文件开始;单个文件进度;整体进度;单个文件成功;任务成功;单个文件失败;任务失败;任务取消
         *
         *  - 进度回调的 [code] 为进度
         *  */
        const val ON_UPLOAD_STARTED = 0x1E
        const val ON_UPLOAD_FILE_STARTED = 0x1F
        const val ON_UPLOAD_FILE_PROGRESS = 0x20
        const val ON_UPLOAD_PROGRESS = 0x21
        const val ON_UPLOAD_FILE_SUCCEEDED = 0x22
        const val ON_UPLOAD_SUCCEEDED = 0x23
        const val ON_UPLOAD_FILE_FAILED = 0x24
        const val ON_UPLOAD_FAILED = 0x25
        const val ON_UPLOAD_CANCELLED = 0x26


        // Tar 文件下载相关状态
        /**
         * ON_DOWNLOAD_PROGRESS 的 [code] 为下载进度, [payload] 里包含下载字节数
         *  */
        const val ON_DOWNLOAD_FILE_SET_STARTED = 0x29
        const val ON_DOWNLOAD_PROGRESS = 0x2A
        const val ON_DOWNLOAD_FILE_SUCCEEDED = 0x2B
        const val ON_DOWNLOAD_FILE_FAILED = 0x2C
    }

    /**
     * 上传开始
     * @param projectId 项目ID
     */
    fun notifyUploadStarted(projectId: String) {
        RsLog.logUpload("notice 开始上传任务 $projectId}")
        // Uploads carry an empty scan ID. dispatchMessage turns it into an empty projectScanId,
        // and no upload branch reads that value.
        val message = Message.obtain()
        message.obj = createNoticeData(
            projectId,
            "",
            payload = UploadFileParam(projectId, null, null)
        )
        message.what = MessageType.ON_UPLOAD_STARTED
        exeHandler.sendMessage(message)
    }

    /**
     * 上传整体进度
     * @param progress 进度
     * @param projectId 项目ID
     */
    fun notifyUploadProgress(projectId: String, progress: Int) {
        RsLog.logUpload("notice 上传整体进度 $projectId $progress")
        val message = Message.obtain()
        // The progress goes into UploadFileParam.process, which is the value listeners receive.
        // For example, setProgressListener reads param.process.
        val param = UploadFileParam(projectId, progress, null)
        val data = createNoticeData(projectId, "", payload = param)
        data.code = progress
        message.obj = data
        message.what = MessageType.ON_UPLOAD_PROGRESS
        exeHandler.sendMessage(message)
    }

    fun notifyUploadFailed(projectId: String, rsException: RsException) {
        RsLog.logUpload("notice 上传任务失败 $projectId $rsException")
        val message = Message.obtain()
        // The exception goes into RsData.extra. The ON_UPLOAD_FAILED branch casts extra back to
        // RsException, so this method must always supply one.
        message.obj = createNoticeData(
            projectId,
            "",
            payload = UploadFileParam(projectId, null, null),
            rsException = rsException
        )
        message.what = MessageType.ON_UPLOAD_FAILED
        exeHandler.sendMessage(message)
    }

    /**
     * 上传成功
     * @param projectId 项目ID
     */
    fun notifyUploadSucceeded(projectId: String) {
        RsLog.logUpload("notice 上传任务成功 $projectId")
        val message = Message.obtain()
        val param = UploadFileParam(projectId, null, null)
        message.obj = createNoticeData(projectId, "", payload = param)
        message.what = MessageType.ON_UPLOAD_SUCCEEDED
        exeHandler.sendMessage(message)
    }

    /**
     * 上传取消
     * @param projectId 项目ID
     */
    fun notifyUploadCancelled(projectId: String) {
        RsLog.logUpload("notice 上传任务取消 $projectId")
        val message = Message.obtain()
        val param = UploadFileParam(projectId, null, null)
        message.obj = createNoticeData(projectId, "", payload = param)
        message.what = MessageType.ON_UPLOAD_CANCELLED
        exeHandler.sendMessage(message)
    }

    /**
     * 上传文件开始
     * @param fileEntity 文件
     * @param projectId 项目ID
     */
    fun notifyUploadFileStarted(projectId: String, fileEntity: FileEntity) {
        RsLog.logUpload("notice 开始上传拍摄文件 $projectId ${fileEntity.path}")
        val message = Message.obtain()
        // Per-file upload events carry the FileEntity in the param, so listeners can tell apart
        // files of the same project. Task-level events pass null here.
        val param = UploadFileParam(projectId, null, fileEntity)
        message.obj = createNoticeData(projectId, "", payload = param)
        message.what = MessageType.ON_UPLOAD_FILE_STARTED
        exeHandler.sendMessage(message)
    }

    /**
     * 上传文件进度
     * @param progress 进度
     * @param fileEntity 文件
     * @param projectId 项目ID
     */
    fun notifyUploadFileProgress(projectId: String, progress: Int, fileEntity: FileEntity) {
        RsLog.logUpload("notice 上传拍摄文件进度 $projectId ${fileEntity.path} $progress")
        val message = Message.obtain()
        val param = UploadFileParam(projectId, progress, fileEntity)
        val data = createNoticeData(projectId, "", payload = param)
        data.code = progress
        message.obj = data
        message.what = MessageType.ON_UPLOAD_FILE_PROGRESS
        exeHandler.sendMessage(message)
    }

    /**
     * 上传文件成功
     * @param fileEntity 文件
     * @param projectId 项目ID
     */
    fun notifyUploadFileSuccess(projectId: String, fileEntity: FileEntity) {
        RsLog.logUpload("notice 上传文件成功")
        val message = Message.obtain()
        val param = UploadFileParam(projectId, null, fileEntity)
        message.obj = createNoticeData(projectId, "", payload = param)
        message.what = MessageType.ON_UPLOAD_FILE_SUCCEEDED
        exeHandler.sendMessage(message)
    }

    /**
     * 上传文件失败
     * @param fileEntity 文件
     * @param projectId 项目ID
     */
    fun notifyUploadFileFailed(
        projectId: String,
        fileEntity: FileEntity,
        rsException: RsException
    ) {
        RsLog.logUpload("notice 上传文件失败 $projectId ${fileEntity.path} $rsException")
        val message = Message.obtain()
        val param = UploadFileParam(projectId, null, fileEntity)
        // dispatchMessage casts extra to RsException for ON_UPLOAD_FILE_FAILED, so every failure
        // notice must carry the exception.
        message.obj = createNoticeData(projectId, "", payload = param, rsException = rsException)
        message.what = MessageType.ON_UPLOAD_FILE_FAILED
        exeHandler.sendMessage(message)
    }

    /**
     * 压缩文件开始
     * @param projectId 项目ID
     */
    fun notifyZipStarted(projectId: String, targetFileName: String) {
        val message = Message.obtain()
        // On start and on failure, the second ZipFileParam field holds the target file name. On
        // success it holds the resulting entity's id instead, so listeners comparing these events
        // should not expect the same field meaning.
        val param = ZipFileParam(projectId, targetFileName, null)
        message.obj = createNoticeData(projectId, "", payload = param)
        message.what = MessageType.ZIP_SHOOT_FILE_START
        exeHandler.sendMessage(message)
    }

    /**
     * 压缩文件成功
     * @param projectId 项目ID
     * @param resultFileEntity 压缩后的文件
     */
    fun notifyZipSuccess(projectId: String, resultFileEntity: FileEntity) {
        RsLog.logUpload("notice 压缩拍摄文件成功 ${resultFileEntity.path}")
        val message = Message.obtain()
        // The success param carries the result entity. Its id takes the place of the target file
        // name used by the start and failure notices.
        val param = ZipFileParam(projectId, resultFileEntity.id, resultFileEntity)
        message.obj = createNoticeData(projectId, "", payload = param)
        message.what = MessageType.ZIP_SHOOT_FILE_SUCCESSFUL
        exeHandler.sendMessage(message)
    }

    /**
     * 压缩文件失败
     * @param projectId 项目ID
     * @param targetFileName 目标文件名
     * @param rsException 异常
     */
    fun notifyZipFailed(
        projectId: String,
        targetFileName: String,
        rsException: RsException
    ) {
        RsLog.logUpload("notice 压缩拍摄文件失败 $projectId $rsException")
        val message = Message.obtain()
        val param = ZipFileParam(projectId, targetFileName, null)
        message.obj = createNoticeData(projectId, "", payload = param, rsException = rsException)
        message.what = MessageType.ZIP_SHOOT_FILE_FAIL
        exeHandler.sendMessage(message)
    }

    /**
     * Field mapping read back by dispatchMessage: key holds the project ID, value holds the scan
     * ID, payload holds the typed param, and extra holds the exception. Changing this mapping
     * requires changing dispatchMessage in the same way.
     */
    private fun createNoticeData(
        projectId: String,
        projectScanId: String?,
        payload: Any? = null,
        rsException: RsException? = null
    ): RsData {
        val data = RsData.obtain()
        data.key = projectId
        data.value = projectScanId
        data.payload = payload
        data.extra = rsException
        return data
    }

    /**
     * Runs on exeHandler's thread for each sent message, one at a time and in send order. A
     * listener that registers or unregisters during a callback only posts a new task, which runs
     * after this dispatch finishes. Because of that, the list being iterated is not changed during
     * the loop.
     */
    private fun dispatchMessage(msg: Message) {
        // Every message sent to exeHandler in this object has an RsData as obj, so this cast holds
        // for all of them.
        val data = msg.obj as RsData
        val projectId = data.key ?: ""
        val projectScanId = data.value ?: ""
        // Events with a null or empty project ID are logged and dropped. Registration also rejects
        // empty IDs, so no listener could be waiting under that key.
        if (projectId.isEmpty()) {
            RsLog.logUpload("msg ${msg.what} projectId is empty")
            return
        }
        // Each branch casts payload to the type its notify method stored. Sending a code with a
        // different payload type would throw ClassCastException on the handler thread. A project
        // with no registered list is skipped silently through the ?. call.
        when (msg.what) {
            MessageType.DOWNLOAD_SHOOT_FILE_FAIL -> {
                val downloadParam = data.payload as ShootFileDownloadParam
                val rsException = data.extra as RsException
                // Failure branches cast extra to a non-null RsException, so their notify methods
                // must always pass the exception.
                shootFilesDownloadListeners[projectId]?.forEach {
                    it.onDownloadError(downloadParam, rsException)
                }
            }

            MessageType.DOWNLOAD_SHOOT_FILE_SUCCESSFUL -> {
                val downloadParam = data.payload as ShootFileDownloadParam
                shootFilesDownloadListeners[projectId]?.forEach {
                    it.onDownloadFinish(downloadParam)
                }
            }

            MessageType.DOWNLOAD_SHOOT_FILE_PROGRESS -> {
                shootFilesDownloadListeners[projectId]?.forEach {
                    // A missing code is reported to listeners as 0 progress.
                    it.onDownloadProgress(projectId, projectScanId, data.code ?: 0)
                }
            }

            MessageType.DOWNLOAD_SHOOT_FILE_START -> {
                shootFilesDownloadListeners[projectId]?.forEach {
                    it.onDownloadStart(projectId, projectScanId)
                }
            }

            MessageType.ZIP_SHOOT_FILE_FAIL -> {
                val zipParam = data.payload as ZipFileParam
                val rsException = data.extra as RsException
                shootFilesZipListeners[projectId]?.forEach { it.onZipError(zipParam, rsException) }
            }

            MessageType.ZIP_SHOOT_FILE_SUCCESSFUL -> {
                val zipParam = data.payload as ZipFileParam
                shootFilesZipListeners[projectId]?.forEach {
                    it.onZipSucceeded(zipParam)
                }
            }

            MessageType.ZIP_SHOOT_FILE_START -> {
                val zipParam = data.payload as ZipFileParam
                shootFilesZipListeners[projectId]?.forEach {
                    it.onZipStart(zipParam)
                }
            }

            MessageType.ON_UPLOAD_STARTED -> {
                val noticeParam = data.payload as UploadFileParam
                // Every upload branch passes the same UploadFileParam object to each listener in
                // turn. Listeners see one shared instance, not a copy each.
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onUploadStart(noticeParam)
                }
            }

            MessageType.ON_UPLOAD_FILE_STARTED -> {
                val noticeParam = data.payload as UploadFileParam
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onSingleFileUploadStart(noticeParam)
                }
            }

            MessageType.ON_UPLOAD_FILE_PROGRESS -> {
                val noticeParam = data.payload as UploadFileParam
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onSingleFileUploadProgress(noticeParam)
                }
            }

            MessageType.ON_UPLOAD_PROGRESS -> {
                val noticeParam = data.payload as UploadFileParam
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onTotalProgress(noticeParam)
                }
            }

            MessageType.ON_UPLOAD_FILE_SUCCEEDED -> {
                val noticeParam = data.payload as UploadFileParam
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onSingleFileUploadSucceeded(noticeParam)
                }
            }

            MessageType.ON_UPLOAD_SUCCEEDED -> {
                val noticeParam = data.payload as UploadFileParam
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onUploadSucceeded(noticeParam)
                }
            }

            MessageType.ON_UPLOAD_FILE_FAILED -> {
                val noticeParam = data.payload as UploadFileParam
                // Both failure branches, this one and the task-level one below, read the exception
                // from extra. setFailListener receives both kinds.
                val exception = data.extra as RsException
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onSingleFileUploadFailed(noticeParam, exception)
                }
            }

            MessageType.ON_UPLOAD_FAILED -> {
                val noticeParam = data.payload as UploadFileParam
                val exception = data.extra as RsException
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onUploadFailed(noticeParam, exception)
                }
            }

            MessageType.ON_UPLOAD_CANCELLED -> {
                val noticeParam = data.payload as UploadFileParam
                shootFilesUploadListeners[projectId]?.forEach {
                    it.onUploadCancelled(noticeParam)
                }
            }

            // The tar download start carries no payload. Listeners get only the project ID and the
            // scan ID.
            MessageType.ON_DOWNLOAD_FILE_SET_STARTED -> {
                tarDownloadListeners[projectId]?.forEach {
                    it.onDownloadStart(projectId, projectScanId)
                }
            }

            MessageType.ON_DOWNLOAD_PROGRESS -> {
                val progress = data.code ?: 0
                // notifyTarDownloadProgress stores the byte count as a boxed Long, and it is
                // rebuilt here from its text. For example, 1048576L becomes "1048576" and then
                // 1048576. A missing payload throws at the !! operator.
                val bytes = data.payload!!.toString().toLong()
                tarDownloadListeners[projectId]?.forEach {
                    it.onDownloadProgress(projectId, projectScanId, progress, bytes)
                }
            }

            MessageType.ON_DOWNLOAD_FILE_SUCCEEDED -> {
                val noticeParam = data.payload as TarDownloadParam
                tarDownloadListeners[projectId]?.forEach {
                    it.onDownloadReady(noticeParam)
                }
            }

            MessageType.ON_DOWNLOAD_FILE_FAILED -> {
                val noticeParam = data.payload as TarDownloadParam
                val rsException = data.extra as RsException
                tarDownloadListeners[projectId]?.forEach {
                    it.onDownloadError(noticeParam, rsException)
                }
            }

            else -> Unit
        }
    }

    /**
     * Queues the block on exeHandler's thread behind any messages already sent. This keeps map
     * changes in order with event dispatch. A registration made before a notify call on the same
     * thread is therefore in place when that event is dispatched.
     */
    private fun postToHandler(block: () -> Unit) {
        exeHandler.post(wrapWithExceptionLog(block))
    }

    fun registerShootFileDownloadListener(
        projectId: String,
        shootFilesDownloadListener: ShootFilesDownloadListener
    ) {
        // The empty-ID check runs on the handler thread, after the post. This caller gets no error
        // back; the call is only logged.
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("registerShootFileDownloadListener projectId is empty")
                return@postToHandler
            }
            // Get or create the list, then append and store it again, which also covers the first
            // registration for a project. Duplicates are not filtered.
            val list = shootFilesDownloadListeners[projectId] ?: mutableListOf()
            list.add(shootFilesDownloadListener)
            shootFilesDownloadListeners[projectId] = list
        }
    }

    /**
     * The listener gets the project's total upload progress.
     */
    fun setProgressListener(projectId: String, listener: (Int) -> Unit) {
        // Overriding only onTotalProgress relies on UploadListener giving default bodies for its
        // other callbacks. A null process is reported as 0.
        registerShootFileUploadListener(projectId, object : UploadListener {
            override fun onTotalProgress(param: UploadFileParam) {
                listener(param.process ?: 0)
            }
        })
    }

    /**
     * The listener is called once the project's upload has succeeded.
     */
    fun setFinishListener(projectId: String, listener: () -> Unit) {
        // This wrapper has no reference kept to remove it alone. Only
        // unRegisterAllShootFileUploadListener removes it, and that also clears every other upload
        // listener of the project.
        registerShootFileUploadListener(projectId, object : UploadListener {
            override fun onUploadSucceeded(param: UploadFileParam) {
                listener()
            }
        })
    }

    /**
     * The listener gets the error of a failed file or of the failed upload.
     */
    fun setFailListener(projectId: String, listener: (RsException) -> Unit) {
        // Both the per-file failure and the whole-task failure call the same lambda. For example,
        // two failed files followed by a failed task give three calls for one upload.
        registerShootFileUploadListener(projectId, object : UploadListener {
            override fun onSingleFileUploadFailed(param: UploadFileParam, e: RsException) = listener(e)

            override fun onUploadFailed(param: UploadFileParam, e: RsException) = listener(e)
        })
    }

    fun registerShootFileUploadListener(
        projectId: String,
        uploadListener: UploadListener
    ) {
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("registerShootFileUploadListener projectId is empty")
                return@postToHandler
            }
            // Same get-or-create-and-append pattern as the download registration. Each call adds
            // one more entry, even for the same listener.
            val list = shootFilesUploadListeners[projectId] ?: mutableListOf()
            list.add(uploadListener)
            shootFilesUploadListeners[projectId] = list
        }
    }

    fun registerShootFileZipListener(projectId: String, zipListener: ZipListener) {
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("registerShootFileZipListener projectId is empty")
                return@postToHandler
            }
            // The zip list for a project grows the same way. It can only be emptied through
            // unRegisterAllShootFileZipListener, since there is no single-listener removal for
            // zip.
            val list = shootFilesZipListeners[projectId] ?: mutableListOf()
            list.add(zipListener)
            shootFilesZipListeners[projectId] = list
        }
    }

    fun registerTarDownloadListener(
        projectId: String,
        tarDownloadListener: TarDownloadListener
    ) {
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("registerTarDownloadListener projectId is empty")
                return@postToHandler
            }
            // Tar listeners follow the same pattern. unRegisterTarDownloadListener removes a
            // single entry again.
            val list = tarDownloadListeners[projectId] ?: mutableListOf()
            list.add(tarDownloadListener)
            tarDownloadListeners[projectId] = list
        }
    }

    fun unRegisterAllShootFileUploadListener(projectId: String) {
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("unRegisterAllShootFileUploadListener projectId is empty")
                return@postToHandler
            }
            // Empties the list but keeps the map key, so a later registration for the same project
            // reuses the list.
            shootFilesUploadListeners[projectId]?.clear()
        }
    }

    fun unRegisterAllShootFileZipListener(projectId: String) {
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("unRegisterAllShootFileZipListener projectId is empty")
                return@postToHandler
            }
            // Same as the upload variant: the list is cleared, and the key stays in the map.
            shootFilesZipListeners[projectId]?.clear()
        }
    }

    fun unRegisterShootFileDownloadListener(
        projectId: String,
        shootFilesDownloadListener: ShootFilesDownloadListener
    ) {
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("unRegisterShootFileDownloadListener projectId is empty")
                return@postToHandler
            }
            // MutableList.remove drops only the first entry equal to this listener. A listener
            // registered twice needs two calls to be removed fully.
            shootFilesDownloadListeners[projectId]?.remove(shootFilesDownloadListener)
        }
    }

    fun unRegisterTarDownloadListener(
        projectId: String,
        tarDownloadListener: TarDownloadListener
    ) {
        postToHandler {
            if (projectId.isEmpty()) {
                RsLog.logUpload("unRegisterTarDownloadListener projectId is empty")
                return@postToHandler
            }
            // Removes by equality and only the first match, like the shoot-file download variant.
            // A project without a list is ignored.
            tarDownloadListeners[projectId]?.remove(tarDownloadListener)
        }
    }

    fun notifyShootFileDownloadFailed(
        shootFileDownloadParam: ShootFileDownloadParam,
        rsException: RsException
    ) {
        RsLog.logUpload("notice 下载拍摄文件失败 $shootFileDownloadParam $rsException")
        val message = Message.obtain()
        // The project and scan IDs come from the param itself. dispatchMessage drops the event if
        // that project ID is empty.
        val projectId = shootFileDownloadParam.projectId
        val projectScanId = shootFileDownloadParam.scanId
        message.obj = createNoticeData(
            projectId,
            projectScanId,
            shootFileDownloadParam,
            rsException
        )
        message.what = MessageType.DOWNLOAD_SHOOT_FILE_FAIL
        exeHandler.sendMessage(message)
    }

    fun notifyShootFileDownloadStarted(
        projectId: String,
        scanId: String
    ) {
        RsLog.logUpload("notice 开始下载拍摄文件 $projectId $scanId")
        val message = Message.obtain()
        // No payload is set. The start branch reads only the key and the value.
        message.obj = createNoticeData(projectId, scanId)
        message.what = MessageType.DOWNLOAD_SHOOT_FILE_START
        exeHandler.sendMessage(message)
    }

    fun notifyShootFileDownloadSuccess(shootFileDownloadParam: ShootFileDownloadParam) {
        RsLog.logUpload("notice 下载拍摄文件成功 $shootFileDownloadParam")
        val message = Message.obtain()
        val projectId = shootFileDownloadParam.projectId
        val projectScanId = shootFileDownloadParam.scanId
        // The param is stored as the payload, and the success branch casts it back to
        // ShootFileDownloadParam.
        message.obj = createNoticeData(projectId, projectScanId, shootFileDownloadParam)
        message.what = MessageType.DOWNLOAD_SHOOT_FILE_SUCCESSFUL
        exeHandler.sendMessage(message)
    }


    fun notifyTarDownloadFailed(tarDownloadParam: TarDownloadParam, rsException: RsException) {
        RsLog.logUpload("notice 下载tar文件失败 $tarDownloadParam $rsException")
        val message = Message.obtain()
        val projectId = tarDownloadParam.projectId
        val projectScanId = tarDownloadParam.scanId
        // The exception goes into extra, which the tar failure branch casts to RsException.
        message.obj = createNoticeData(projectId, projectScanId, tarDownloadParam, rsException)
        message.what = MessageType.ON_DOWNLOAD_FILE_FAILED
        exeHandler.sendMessage(message)
    }

    fun notifyTarDownloadProgress(
        projectId: String,
        scanId: String,
        progress: Int,
        bytes: Long
    ) {
        RsLog.logUpload("notice 下载tar文件进度 $projectId $scanId $progress")
        val message = Message.obtain()
        val data = createNoticeData(projectId, scanId)
        // The percentage travels in code and the byte count in payload. dispatchMessage reads both
        // back for the tar progress callback.
        data.code = progress
        data.payload = bytes
        message.obj = data
        message.what = MessageType.ON_DOWNLOAD_PROGRESS
        exeHandler.sendMessage(message)
    }

    fun notifyTarDownloadStarted(projectId: String, scanId: String) {
        RsLog.logUpload("notice 开始下载tar文件 $projectId $scanId")
        val message = Message.obtain()
        // Uses ON_DOWNLOAD_FILE_SET_STARTED, which dispatchMessage routes to tar listeners only,
        // not to shoot-file download listeners.
        message.obj = createNoticeData(projectId, scanId)
        message.what = MessageType.ON_DOWNLOAD_FILE_SET_STARTED
        exeHandler.sendMessage(message)
    }

    fun notifyTarDownloadSuccess(tarDownloadParam: TarDownloadParam) {
        RsLog.logUpload("notice 下载tar文件成功 $tarDownloadParam")
        val message = Message.obtain()
        val projectId = tarDownloadParam.projectId
        val projectScanId = tarDownloadParam.scanId
        // The success branch casts this payload to TarDownloadParam and passes it to each
        // listener's onDownloadReady.
        message.obj = createNoticeData(projectId, projectScanId, tarDownloadParam)
        message.what = MessageType.ON_DOWNLOAD_FILE_SUCCEEDED
        exeHandler.sendMessage(message)
    }
}
