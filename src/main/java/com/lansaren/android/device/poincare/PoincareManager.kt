/*
 * Acts as a single front end for a Poincare device: it turns app calls into work on a
 * PoincareDeviceJbusImp and turns the device's queued messages into notifications. Three blocking
 * queues are handed to the device object, and each queue is drained forever by its own
 * single-thread executor, which forwards connection, shoot and other messages to
 * PoincareNoticeCenter. Connection messages also update the shared volatile connection field
 * before they are forwarded. Most request methods post a block to one HandlerThread, so device
 * calls run one at a time in posting order and report back through their callbacks, while some
 * methods call the device directly on the caller's thread. The loops start when the object is
 * first accessed, and the handler thread starts on the first post.
 */
package com.lansaren.android.device.poincare

import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.WorkerThread
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.PoincareConnectionMessage
import com.lansaren.android.model.PoincareDeviceWifiInfo
import com.lansaren.android.model.PoincareDownloadParam
import com.lansaren.android.model.PoincareOtherMessage
import com.lansaren.android.model.PoincareShootMessage
import com.lansaren.android.model.PoincareShootParam
import com.lansaren.android.model.PointControlModel
import com.lansaren.android.model.ResumeShootParam
import com.lansaren.android.model.RsException
import com.lansaren.android.wrapWithExceptionLog
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.Volatile

object PoincareManager {

    /**
     * Returns the object itself, so PoincareManager.instance and plain PoincareManager reach the
     * same state.
     */
    val instance get() = this

    /** poincare 连接后的设备信息 */
    @Volatile
    var connection: Connection? = null
        private set

    /** 最后一个连接消息 */
    private var lastConnectionMessage: PoincareConnectionMessage? = null

    /** 连接状态 message */
    private val connectionMessageQueue by lazy {
        // The lazy delegate uses default synchronization, so the connection loop and the device
        // constructor get the same queue, whichever touches it first. The queue is unbounded, so
        // putting a message into it never blocks for capacity.
        LinkedBlockingQueue<PoincareConnectionMessage>()
    }

    /** shoot message */
    private val shootMessageQueue by lazy {
        LinkedBlockingQueue<PoincareShootMessage>()
    }

    private val otherMessageQueue by lazy {
        LinkedBlockingQueue<PoincareOtherMessage>()
    }

    /**
     * Built on first use by any method that touches it. It receives the same three queues the
     * loops below take from, and anything offered to those queues is consumed by those loops.
     */
    private val poincareDevice by lazy {
        PoincareDeviceJbusImp(
            connectionMessageQueue, shootMessageQueue, otherMessageQueue
        )
    }

    /**
     * Numbers the threads this factory creates, giving names like poincareConnection1; the count
     * only passes 1 if the pool creates another thread.
     */
    private val connectionThreadCount = AtomicInteger()

    /**
     * Core and maximum size are both 1, with an unbounded work queue, so tasks run strictly one
     * after another. The 60-second keep-alive never retires the single core thread. Because the
     * queue never fills, rejection only happens after shutdown, and then the handler throws.
     */
    private val poincareConnectionExecutor =
        object : ThreadPoolExecutor(
            1, 1, 60, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(), ThreadFactory { runnable ->
                createConnectionThread(runnable)
            }, RejectedExecutionHandler { runnable, executor ->
                rejectConnectionTask(runnable, executor)
            }) {
            // Prefixes the pool's own description, so a message that prints the executor, such as
            // the rejection text, shows which of the three pools it was.
            override fun toString(): String {
                return "poincareConnectionExecutor" + ":" + super.toString()
            }
        }

    private val shootThreadCount = AtomicInteger()

    /**
     * Uses the same one-thread layout as the connection pool but stays separate, so blocking while
     * handling a shoot message cannot delay the other two queues.
     */
    private val poincareShootExecutor =
        object : ThreadPoolExecutor(
            1, 1, 60, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(), ThreadFactory { runnable ->
                createShootThread(runnable)
            }, RejectedExecutionHandler { runnable, executor ->
                rejectShootTask(runnable, executor)
            }) {
            override fun toString(): String {
                return "poincareShootExecutor" + ":" + super.toString()
            }
        }

    private val otherThreadCount = AtomicInteger()

    private val poincareOtherExecutor =
        object : ThreadPoolExecutor(
            1, 1, 60, TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>(), ThreadFactory { runnable ->
                createOtherThread(runnable)
            }, RejectedExecutionHandler { runnable, executor ->
                rejectOtherTask(runnable, executor)
            }) {
            override fun toString(): String {
                return "poincareOtherExecutor" + ":" + super.toString()
            }
        }

    /**
     * The looper is read only after start(), because a HandlerThread supplies no looper before it
     * has been started.
     */
    private val exeHandler by lazy {
        HandlerThread("PoincareManagerExeHandler")
            .apply { start() }
            .let { Handler(it.looper) }
    }

    /**
     * Runs once, on first access, after the property initializers above, so the executors already
     * exist. No loop returns on its own, so each one holds its pool's only thread for good. Any
     * later task submitted to one of these pools would wait behind that loop.
     */
    init {
        poincareConnectionExecutor.submit {
            runConnectionLoop()
        }

        poincareShootExecutor.submit {
            runShootLoop()
        }

        poincareOtherExecutor.submit {
            runOtherLoop()
        }
    }

    /**
     * Called by the pool's ThreadFactory; the counter keeps thread names distinct if a further
     * thread is ever created.
     */
    private fun createConnectionThread(runnable: Runnable): Thread {
        return Thread(runnable).apply {
            name = "poincareConnection${connectionThreadCount.incrementAndGet()}"
        }
    }

    /**
     * Throws instead of dropping the task, so the exception reaches whoever called submit or
     * execute on the pool.
     */
    private fun rejectConnectionTask(runnable: Runnable, executor: ThreadPoolExecutor) {
        throw RsException(80000, "$runnable rejected from $executor")
    }

    private fun createOtherThread(runnable: Runnable): Thread {
        return Thread(runnable).apply {
            name = "poincareOther${otherThreadCount.incrementAndGet()}"
        }
    }

    private fun rejectOtherTask(runnable: Runnable, executor: ThreadPoolExecutor) {
        throw RsException(80000, "$runnable rejected from $executor")
    }

    private fun createShootThread(runnable: Runnable): Thread {
        return Thread(runnable).apply {
            name = "poincareShoot${shootThreadCount.incrementAndGet()}"
        }
    }

    private fun rejectShootTask(runnable: Runnable, executor: ThreadPoolExecutor) {
        throw RsException(80000, "$runnable rejected from $executor")
    }

    private fun runBlock(block: () -> Unit) {
        block()
    }

    /**
     * take() blocks until a message arrives, so the thread sleeps while idle, and messages are
     * handled strictly in queue order. The loop ends when the interrupt flag is set between
     * messages. An interrupt while waiting in take() ends it instead by throwing
     * InterruptedException.
     */
    private fun runConnectionLoop() {
        RsLog.logDefault("开启poincareConnection线程")
        while (!Thread.currentThread().isInterrupted) {
            val millis = System.currentTimeMillis()
            val connectionMessage = connectionMessageQueue.take()
            onConnectionMessage(connectionMessage)
        }
    }

    /**
     * Follows the same pattern for shoot messages, which go straight to PoincareNoticeCenter
     * without touching manager state.
     */
    private fun runShootLoop() {
        RsLog.logDefault("开启poincareShoot线程")
        while (!Thread.currentThread().isInterrupted) {
            val millis = System.currentTimeMillis()
            val shootMessage = shootMessageQueue.take()
            onShootMessage(shootMessage)
        }
    }

    private fun runOtherLoop() {
        RsLog.logDefault("开启otherMessageQueue线程")
        while (!Thread.currentThread().isInterrupted) {
            val millis = System.currentTimeMillis()
            val otherMessage = otherMessageQueue.take()
            onOtherMessage(otherMessage)
        }
    }

    /**
     * Updates the connection state before notifying, so a listener reacting to Connect already
     * sees a non-null connection, and one reacting to Disconnect sees null.
     */
    private fun onConnectionMessage(f: PoincareConnectionMessage) {
        RsLog.logDefault("poincare onConnectionMessage $f")
        when (f) {
            is PoincareConnectionMessage.Connect -> {
                val systemInfo = f.systemInfo
                // Each Connect builds a new Connection from the message's systemInfo and drops the
                // previous object rather than updating it.
                connection = Connection(systemInfo, true)
            }
            is PoincareConnectionMessage.Capacity -> {
                // Ignored while connection is null. For example, the sequence Connect, Capacity,
                // Disconnect, Capacity leaves connection null, and the last Capacity changes
                // nothing, though it is still recorded and forwarded below.
                connection?.updateCapacity(f.capacity)
                connection?.updateStorage(f.storage)
            }
            is PoincareConnectionMessage.Disconnect -> {
                connection = null
            }
            else -> {
                RsLog.logDefault("poincare onConnectionMessage else $f")
            }
        }
        // Recorded for every message, including unrecognized ones that fell through to the else
        // branch.
        lastConnectionMessage = f
        PoincareNoticeCenter.onConnectionMessage(f)
    }

    private fun onOtherMessage(message: PoincareOtherMessage) {
        PoincareNoticeCenter.onOtherMessage(message)
    }

    private fun onShootMessage(message: PoincareShootMessage) {
        PoincareNoticeCenter.onShootMessage(message)
    }

    /**
     * Posting returns at once, so the caller never waits for the device call. Blocks run one at a
     * time, in posting order, on the PoincareManagerExeHandler thread. For example, connect() then
     * shoot(...) posted from one thread reach the device in that order, and a long-running block
     * delays every request queued behind it.
     */
    fun postToHandler(block: () -> Unit) {
        exeHandler.post(wrapWithExceptionLog(block).let {
            Runnable {
                runBlock(it)
            }
        })
    }

    /**
     * 重启设备
     */
    fun rebootDevice() = postToHandler { poincareDevice.reboot() }

    /**
     * 获取指定扫描任务的上传状态
     */
    fun reqeustDeviceScanUploadState(scanId: String, function: (String, RsException?) -> Unit) =
        postToHandler { poincareDevice.reqeustDeviceScanUploadState(scanId) { data, e -> function(data, e) } }

    /**
     * 从设备获取固件升级信息
     */
    fun requestAutoUpdateStatus(function: (String, RsException?) -> Unit) =
        postToHandler { poincareDevice.requestAutoUpdateStatus { data, e -> function(data, e) } }

    /**
     * 设备连接 wifi
     */
    fun requestDeviceConnectWifi(ssid: String, password: String, function: (String, RsException?) -> Unit) =
        postToHandler {
            // The trailing lambda forwards both values unchanged, and the callback runs on
            // whichever thread the device object invokes it from, not necessarily the caller's.
            poincareDevice.requestDeviceConnectWifi(ssid, password) { data, e -> function(data, e) }
        }

    /**
     * 获取设备上缓存任务
     */
    fun requestDeviceScanList(function: (String, RsException?) -> Unit) =
        postToHandler {
            poincareDevice.requestDeviceScanList { data, e -> function(data, e) }
        }

    /**
     * 删除设备上缓存任务
     */
    fun requestDeviceScanRemove(scanId: String, function: (String, RsException?) -> Unit) =
        postToHandler {
            poincareDevice.requestDeviceScanRemove(scanId) { data, e -> function(data, e) }
        }

    /**
     * 获取设备 fullTrack
     */
    fun requestFullTrack(scanId: String, function: (String, RsException?) -> Unit) =
        postToHandler {
            poincareDevice.requestFullTrack(scanId) { data, e -> function(data, e) }
        }

    /**
     * 获取设备点云块
     */
    fun requestPointCloudSlice(
        scanId: String,
        sliceFilename: String,
        function: (String, RsException?) -> Unit
    ) = postToHandler {
        poincareDevice.requestPointCloudSlice(scanId, sliceFilename) { data, e -> function(data, e) }
    }

    /**
     * 获取设备点云块索引
     */
    fun requestPointCloudSliceIndex(
        scanId: String,
        layer: String,
        function: (String, RsException?) -> Unit
    ) = postToHandler {
        poincareDevice.requestPointCloudSliceIndex(scanId, layer) { data, e -> function(data, e) }
    }

    /**
     * 激活设备
     */
    fun active() = postToHandler { poincareDevice.activate() }

    fun requestResumeScanUpload(
        scanId: String,
        uploadTokenUrl: String,
        uploadReportUrl: String,
        uploadDbVersion: String,
        function: (String, RsException?) -> Unit
    ) = postToHandler {
        poincareDevice.requestResumeScanUpload(scanId, uploadTokenUrl, uploadReportUrl, uploadDbVersion) { data, e ->
            function(data, e)
        }
    }

    /**
     * 添加注体控制点至设备
     */
    fun addPointControl(pointControlModel: PointControlModel, function: (String, RsException?) -> Unit) =
        postToHandler {
            poincareDevice.addPointControl(pointControlModel) { data, e -> function(data, e) }
        }

    /**
     * 设置升级URL
     */
    fun requestSetUpdateUrl(
        updateUrl: String,
        headers: Map<String, String>,
        function: (String, RsException?) -> Unit
    ) = postToHandler {
        poincareDevice.requestSetUpdateUrl(updateUrl, headers) { data, e -> function(data, e) }
    }

    /**
     * 手机采集 取消扫描任务
     */
    fun cancelShoot(scanId: String) {
        // Finishing the scan is queued behind any shoot or resume already posted, so it cannot
        // overtake them.
        postToHandler {
            poincareDevice.finishScan(scanId)
        }
    }

    @WorkerThread
    fun fetchSystemLogList() = poincareDevice.requestSystemLogList().also {
        RsLog.logDownloadDeviceLog("poincare requestSystemLogList $it")
    }

    /**
     * 手机采集 检查并下载相关文件
     */
    fun checkAndDownloadAllProductFiles(
        scanId: String,
        productIndexJsonSavePath: String,
        productFilesSaveDirPath: String,
        function: (
            isProductRawFileIndexFileExist: Boolean,
            isProductRawFileZipExist: Boolean,
            limitedDownloadCount: Int,
            fileCount: Int,
            exception: RsException?
        ) -> Unit
    ) = postToHandler {
        // Callback arguments are forwarded in the same order: the two existence flags, then the
        // two counts, then the error.
        poincareDevice.checkAndDownloadAllProductFiles(
            scanId,
            productIndexJsonSavePath,
            productFilesSaveDirPath
        ) { p1, p2, p3, p4, e -> function(p1, p2, p3, p4, e) }
    }

    /**
     * 获取 rpkg 包列表
     */
    fun requestSystemRpkgList(function: (String, RsException?) -> Unit) =
        postToHandler { poincareDevice.requestSystemRpkgList { data, e -> function(data, e) } }

    fun fetchScanInfo(scanId: String, function: (String, RsException?) -> Unit) =
        poincareDevice.checkHandleCloseupPhotoNotSync(scanId, function)

    /**
     * 手机端确认是否升级设备端
     */
    fun requestToConfirmAutoUpdate(version: String, function: (String, RsException?) -> Unit) =
        postToHandler { poincareDevice.requestToConfirmAutoUpdate(version) { data, e -> function(data, e) } }

    /**
     * 连接设备
     */
    fun connect() = postToHandler { poincareDevice.connect() }

    /**
     * 手机采集升级固件包
     */
    fun requestUpdatePackage(
        packageFilePath: String, function: (
            isSendComplete: Boolean,
            isInstallComplete: Boolean,
            currentPackageIndex: Int,
            totalPackageCount: Int,
            exception: RsException?
        ) -> Unit
    ) =
        postToHandler { poincareDevice.requestUpdatePackage(packageFilePath, function) }

    @WorkerThread
    fun hasFile(fileName: String) = poincareDevice.deleteLogFile(fileName)

    /**
     * 继续拍摄
     */
    fun resumeShoot(
        resumeShootParam: ResumeShootParam
    ) = postToHandler { poincareDevice.resumeShoot(resumeShootParam) }

    /**
     * 取消激活设备
     */
    fun disActive() = postToHandler { poincareDevice.deactivate() }

    /**
     * 开始执行拍摄
     */
    fun shoot(
        shootParam: PoincareShootParam
    ) = postToHandler { poincareDevice.shoot(shootParam) }

    /**
     * 断开设备连接
     */
    fun disconnect() {
        // Queued like the other requests, so it runs only after those posted before it. This call
        // does not change the connection field; only a Disconnect message taken by the connection
        // loop clears it.
        postToHandler {
            poincareDevice.disconnect()
        }
    }

    fun showPreview(previewPath: String) {
        poincareDevice.startCloseupPhotoPreview(previewPath)
    }

    /**
     * 下载文件
     */
    fun downloadFile(downloadParam: PoincareDownloadParam) =
        postToHandler {
            poincareDevice.downloadFile(downloadParam)
        }

    fun resetDevice() {
        poincareDevice.stopCloseupPhotoPreview()
    }

    /**
     * Runs synchronously on the caller's thread and bypasses the handler queue, so it can overlap
     * with a posted request that is running.
     */
    @WorkerThread
    fun fetchFile(fileName: String, savePath: String) =
        poincareDevice.downloadLogFile(fileName, savePath)

    /**
     * 取消下载任务
     */
    fun stopDownloadFile(key: String) = postToHandler {
        // Cancellation goes through the same handler queue, so it runs only after every block
        // posted before it, including the matching downloadFile call, has returned.
        poincareDevice.stopDownloadFile(key)
    }

    /**
     * 手机采集 下载预览
     */
    fun downloadScanCloudPreview(
        scanId: String,
        scanCloudPreviewSavePath: String,
        function: (String, RsException?) -> Unit
    ) = postToHandler {
        // The save path is passed through as given, and the callback's string and error are
        // forwarded unchanged once the device reports back.
        poincareDevice.downloadScanCloudPreview(scanId, scanCloudPreviewSavePath) { data, e ->
            function(data, e)
        }
    }

    fun downloadCloseupFiles(
        scanId: String,
        closeupSavePathDir: String,
        downloadedHandleCloseupList: List<String>
    ) = poincareDevice.setScanInfo(scanId, closeupSavePathDir, downloadedHandleCloseupList)

    /**
     * 获取设备存储信息
     */
    fun fetchDeviceStorageInfo(function: (String, RsException?) -> Unit) =
        postToHandler { poincareDevice.fetchDeviceStorageInfo { data, e -> function(data, e) } }

    /**
     * 本地转换点云为 ply 文件
     */
    fun convertPointCloudToPly(pointcloudBufferPath: String, plyFilePath: String) =
        poincareDevice.convertPointCloudToPly(pointcloudBufferPath, plyFilePath)

    fun clearTasks() = poincareDevice.syncHandleCloseupPhoto()

    fun fetchScanDetail(scanId: String, function: (String, RsException?) -> Unit) =
        poincareDevice.syncHandleCloseupCallback(scanId, function)

    /**
     * 获取设备名称
     */
    fun getDeviceName() = poincareDevice.getDeviceNodeName()

    /**
     * 设置设备下载目录
     */
    fun setDownloadDir(savePath: String) =
        poincareDevice.requestCloseupPhotoCapture(savePath)

    /**
     * 获取设备 wifi 信息
     */
    fun getWifiInfo(): PoincareDeviceWifiInfo = poincareDevice.getDeviceWifiInfo()

    /**
     * 获取设备是否就绪信息
     */
    fun isDeviceReady() = poincareDevice.isSupportProductRawData()
}
