/*
 * Runs the shared lifecycle of a firmware update for one gimbal device and leaves the protocol
 * steps to subclasses. start() calls initialize(), which creates a HandlerThread, a Handler on its
 * looper and a single-thread executor, then registers an observer. Events for this device are
 * posted to that handler, so doStart, onDataReceive, onResponse and the other hooks run one at a
 * time on one background thread. The Int state decides isUpdating; cancel, onFail and onCompleted
 * move it to an end state and clear queued handler work, while user callbacks go to the main
 * thread through the gimbal's poster.
 */
package com.telnevia.lib.gimbal.ota

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.annotation.CallSuper
import androidx.annotation.Keep
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.ThreadMode
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.event.InternalObserver
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.RequesterProvider
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Keep
abstract class BaseUpdater(
    context: Context,
    val device: GimbalDevice,
    val firmware: Firmware
) : Updater {
    /**
     * States are plain Ints written to state, and isUpdating counts every value except IDLE,
     * COMPLETED and ABORTED as an update in progress; the FAIL_TYPE strings become the message
     * that onFail passes to Callback.onFail.
     */
    companion object {
        const val STATE_IDLE = 0
        const val STATE_START = 1
        const val STATE_COMPLETED = 2
        const val STATE_ABORTED = 3
        const val STATE_FINISHING = 4
        const val STATE_SEND_META = 5
        const val STATE_SEND_BLOCK = 6
        const val STATE_PAGE_CHECKOUT = 7
        const val STATE_SWITCH_MCU = 8
        const val STATE_WAITING_SEND_DATA = 9
        const val STATE_SEND_ALL_COMPLETE = 11
        const val STATE_SEND_DOWNLOAD_URL = 12
        const val STATE_PROGRESS_OR_ERROR = 13
        const val STATE_PREPARING = 14
        const val STATE_VERIFY = 16
        const val STATE_WAITING_FOR_CONFIGURE_WIFI = 17
        const val STATE_WAITING_FOR_QUERY_SHA256 = 18
        const val STATE_WAITING_FOR_SHA256_VERIFY = 19
        const val STATE_WAITING_FOR_CONNECTION = 20

        const val FAIL_TYPE_CANCELED = "升级已取消"
        const val FAIL_TYPE_CANNOT_CONNECT = "无法连接蓝牙"
        const val FAIL_TYPE_UNABLE_TO_CONNECT_WIFI = "无法连接wifi"
        const val FAIL_TYPE_FIRMWARE_FILE_VERIFY_ERROR = "固件文件校验错误"
        const val FAIL_TYPE_SHA_VERIFY_ERROR = "SHA检验不过"
        const val FAIL_TYPE_UPDATE_COMPLETE_RESP_TIMEOUT = "升级完成广播应答超时"
        const val FAIL_TYPE_INCONSISTENT_TYPE_AND_FIRMWARE = "类型与固件不符"
        const val FAIL_TYPE_NO_RESPONSE_TIMES_LIMIT = "应答超时达到次数限制"
        const val FAIL_TYPE_INVALID_URL = "无效的URL"
        const val FAIL_TYPE_NO_MORE_DATA = "没有固件数据了"
        const val FAIL_TYPE_UNSUPPORTED_UPDATE = "不支持升级"
        const val FAIL_TYPE_UNSUPPORTED_WIFI_UPDATE = "不支持wifi升级"

        /**
         * Both values are milliseconds: 5 000 for a request and 150 000 for the finishing phase.
         */
        const val DEFAULT_REQUEST_TIMEOUT_MILLIS = 5 * 1000
        const val DEFAULT_FINISHING_TIMEOUT_MILLIS = 150 * 1000
    }

    /**
     * Only the application context is kept, so the updater does not hold a short-lived context
     * such as an Activity.
     */
    val context: Context = context.applicationContext
    val gimbal = Gimbal.getInstance()
    val communicator: RequesterProvider = gimbal.getRequesterProvider(device)
    /**
     * Starts at 0, which equals STATE_IDLE, so a new updater reports isUpdating as false.
     */
    var state = 0
    override var packageWriteDelayMillis: Int = 0
        set(value) {
            field = value
            // When writerHolder or its writer is null, the value is only stored here and no writer
            // receives it.
            gimbal.writerHolder?.getWriter()?.setPackageWriteDelayMillis(value)
        }
    override var packageSize = 20
        set(value) {
            field = value
            gimbal.writerHolder?.getWriter()?.setPackageSize(value)
        }
    override var requestTimeoutMillis: Int = DEFAULT_REQUEST_TIMEOUT_MILLIS
    var finishingTimeoutMillis = DEFAULT_FINISHING_TIMEOUT_MILLIS
    /**
     * Null until the first start(); the observer, cancel, onCompleted and onFail dereference it
     * with !!, so they expect initialize() to have run.
     */
    var handler: Handler? = null
    private var initialized = false
    private var handlerThread: HandlerThread? = null
    private var executor: ExecutorService? = null
    /**
     * Time of the last progress post, used by onProgress to drop calls that arrive within 100 ms
     * of it.
     */
    private var lastProgressTime: Long = 0
    @JvmField
    protected var callback: Updater.Callback? = null
    private var lastLogTime: Long = 0
    private var logEnabled = false

    private val observer = object : InternalObserver {

        @Observe
        @CallSuper
        override fun onConnectFailed(device: GimbalDevice) {
            // Events from every device reach this observer, so each handler first checks that the
            // device matches and that the updater is initialized.
            if (this@BaseUpdater.device == device && isInitialized) {
                onFail(FAIL_TYPE_CANNOT_CONNECT)
            }
        }

        @Observe
        @CallSuper
        override fun onConnectionStateChange(device: GimbalDevice, newState: Int) {
            if (this@BaseUpdater.device == device && isInitialized) {
                postToMain {
                    callback?.onConnectionStateChange(newState)
                }
                // Any state other than 2 first drops all queued handler work, so steps queued for
                // the old connection never run; for example newState 0 clears pending posts and
                // then queues onConnectionStateChange(0).
                if (newState != 2) {
                    handler!!.removeCallbacksAndMessages(null)
                }
                handler!!.post {
                    this@BaseUpdater.onConnectionStateChange(newState)
                }
            }
        }

        @Observe
        @CallSuper
        override fun onDataChannelOpen(device: GimbalDevice) {
            if (this@BaseUpdater.device == device && isInitialized) {
                handler!!.post(this@BaseUpdater::onDataChannelOpen)
            }
        }

        @Observe
        @CallSuper
        override fun onDataReceive(device: GimbalDevice, data: ByteArray) {
            if (this@BaseUpdater.device == device && isInitialized) {
                handler!!.post {
                    // The emptiness check runs on the handler thread, so subclasses never see an
                    // empty array in onDataReceive.
                    if (data.isNotEmpty()) {
                        this@BaseUpdater.onDataReceive(data)
                    }
                }
            }
        }

        @Observe
        @CallSuper
        override fun onDataWrite(success: Boolean, tag: String, device: GimbalDevice, data: ByteArray) {
            if (this@BaseUpdater.device == device && isInitialized) {
                handler!!.post {
                    this@BaseUpdater.onDataWrite(success, tag, data)
                }
            }
        }

        @Observe
        @CallSuper
        override fun onResponse(event: ResponseEvent) {
            if (this@BaseUpdater.device == event.device && isInitialized) {
                handler!!.post { this@BaseUpdater.onResponse(event) }
            }
        }
    }

    @CallSuper
    override fun cancel() {
        // Does nothing unless an update is running, so a second cancel after STATE_ABORTED sends
        // no extra onCancel.
        if (isUpdating) {
            state = STATE_ABORTED
            handler!!.removeCallbacksAndMessages(null)
            logw("升级中止")
            postToMain {
                callback?.onCancel()
            }
        }
    }

    override fun enableLog() {
        logEnabled = true
    }

    fun getCallback(): Updater.Callback? {
        return callback
    }

    override fun setCallback(callback: Updater.Callback) {
        this.callback = callback
    }

    val isInitialized: Boolean
        get() = initialized

    override val isUpdating: Boolean
        get() = state != STATE_IDLE && state != STATE_COMPLETED && state != STATE_ABORTED

    fun logd(msg: String?) {
        dispatchLog(Log.DEBUG, msg)
    }

    fun loge(msg: String?) {
        dispatchLog(Log.ERROR, msg)
    }

    fun logi(msg: String?) {
        dispatchLog(Log.INFO, msg)
    }

    fun logv(msg: String?) {
        dispatchLog(Log.VERBOSE, msg)
    }

    fun logw(msg: String?) {
        dispatchLog(Log.WARN, msg)
    }

    /**
     * Progress is pushed to complete before the state changes, then queued work is cleared, the
     * connection is dropped and onSuccess is posted to the main thread.
     */
    fun onCompleted() {
        logd("升级成功")
        updateProgressToComplete()
        state = STATE_COMPLETED
        handler!!.removeCallbacksAndMessages(null)
        gimbal.connectionMap[device.id]?.disconnect()
        gimbal.poster.post(ThreadMode.MAIN) {
            callback?.onSuccess()
        }
    }

    open fun onConnectionStateChange(state: Int) {

    }

    open fun onDataChannelOpen() {

    }

    abstract fun doStart()

    abstract fun onDataReceive(data: ByteArray)

    abstract fun updateProgressToComplete()

    open fun onDataWrite(success: Boolean, tag: String, data: ByteArray) {

    }

    fun onFail(error: String, vararg errors: String) {
        // Runs cancel first, so during an update the callback gets onCancel before onFail; outside
        // an update only onFail arrives.
        cancel()
        val sb = StringBuilder(error)
        // Joins the extra texts with commas: onFail("a", "b", "c") reports "a, b, c".
        errors.forEach {
            sb.append(", ").append(it)
        }
        loge("升级失败：$sb")
        gimbal.connectionMap[device.id]?.disconnect()
        gimbal.poster.post(ThreadMode.MAIN) {
            callback?.onFail(sb.toString())
        }
    }

    fun onProgress(immediately: Boolean = false, call: () -> Unit) {
        // Throttles to one post per 100 ms unless immediately is true: calls at 0, 50 and 150 ms
        // after the last post send the first, drop the second (50 is not over 100) and send the
        // third.
        if (immediately || System.currentTimeMillis() - lastProgressTime > 100) {
            lastProgressTime = System.currentTimeMillis()
            gimbal.poster.post(ThreadMode.MAIN, call)
        }
    }

    open fun onResponse(event: ResponseEvent) {

    }

    fun postToMain(call: () -> Unit) {
        gimbal.poster.post(ThreadMode.MAIN, call)
    }

    @CallSuper
    override fun release() {
        // Releasing during an update throws, so the caller must cancel first.
        if (isUpdating) {
            throw RuntimeException("Upgrading in progress, call cancel() to stop it.")
        }
        // Shares the lock with initialize(), so teardown runs once per initialization and a later
        // start() can build new threads.
        synchronized(this) {
            if (initialized) {
                initialized = false
                gimbal.internalObservable.unregister(observer)
                handlerThread!!.quit()
                val conn = gimbal.connectionMap[device.id]
                conn?.destroy()
                // shutdown() still lets log tasks already queued on the executor run.
                executor!!.shutdown()
                executor = null
            }
        }
    }

    @CallSuper
    open fun reset() {
        // Before initialize() there is no handler, so reset leaves state unchanged in that case.
        if (initialized) {
            handler!!.removeCallbacksAndMessages(null)
            state = STATE_IDLE
        }
    }

    @CallSuper
    override fun start() {
        // A second start while updating only logs a warning and keeps the running update.
        if (isUpdating) {
            logw("正在升级...")
            return
        }
        initialize()
        // doStart runs on the handler thread, after the threads exist and the observer is
        // registered.
        handler!!.post {
            doStart()
        }
    }

    private fun dispatchLog(level: Int, msg: String?) {
        // Null messages go neither to the logger nor to the callback.
        if (msg == null) return
        gimbal.logger.log(level, msg)
        if (logEnabled) {
            // The executor is null before start and after release, so callback logging is skipped
            // then while the gimbal logger still receives the message.
            executor?.execute {
                // Keep successive log callbacks on distinct millisecond timestamps
                if (System.currentTimeMillis() == lastLogTime) {
                    Thread.sleep(1)
                }
                lastLogTime = System.currentTimeMillis()
                callback?.onLog(level, msg)
            }
        }
    }

    private fun initialize() {
        synchronized(this) {
            // Runs only once until release(), so starting again after completion reuses the same
            // thread and handler.
            if (!initialized) {
                initialized = true
                executor = Executors.newSingleThreadExecutor()
                handlerThread = HandlerThread(this::class.java.name).also {
                    it.start()
                }
                handler = Handler(handlerThread!!.looper)
                // Turns on auto-connect only when the gimbal already holds a connection for this
                // device id.
                gimbal.connectionMap[device.id]?.setAutoConnectEnabled(true)
                // Registration comes last, so no event can reach the observer before the handler
                // exists.
                gimbal.internalObservable.register(observer)
            }
        }
    }
}
