/*
 * Delivers shooting and shoot-cancel events to registered listeners on one background thread. Each
 * send method logs the event, packs it into an Android Message whose what is a MessageType code,
 * and hands it to noticeHandler. GaloisDeviceNoticeHandler then routes cancel events to every
 * cancel listener, and shoot events to the one shoot listener stored under the event's project id.
 * Register and unregister calls are posted to the same handler, so listener changes and dispatch
 * run in queue order on that thread. A send is silently skipped while noticeHandler is null.
 */
package com.lansaren.android.device.galois2

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import com.lansaren.android.RsData
import com.lansaren.android.device.galois2.listeners.CancelListener
import com.lansaren.android.device.galois2.listeners.ConnectionListener
import com.lansaren.android.device.galois2.listeners.ShootListener
import com.lansaren.android.device.galois2.params.ShootParam
import com.lansaren.android.log.RsLog
import com.lansaren.android.model.RsException

internal object NoticeCenter {
    /**
     * 拍摄取消失败
     */
    internal fun sendShootCancelFailed(
        rsException: RsException
    ) {
        RsLog.logDefault("notice 拍摄取消失败  $rsException")
        val message = Message.obtain()
        message.what = MessageType.SHOOT_CANCEL_FAILED
        message.obj = rsException
        // The exception itself is the message object, not an RsData, so the handler reads it
        // without the project-id check that shoot events go through.
        noticeHandler?.sendMessage(message)
    }

    /**
     * 拍摄取消开始
     */
    internal fun sendShootCancelStart() {
        RsLog.logDefault("notice 拍摄取消开始")
        val message = Message.obtain()
        message.what = MessageType.SHOOT_CANCEL_START
        noticeHandler?.sendMessage(message)
    }

    /**
     * 拍摄取消成功
     */
    internal fun sendShootCancelSuccess() {
        RsLog.logDefault("notice 拍摄取消成功")
        val message = Message.obtain()
        message.what = MessageType.SHOOT_CANCEL_SUCCESS
        noticeHandler?.sendMessage(message)
    }

    /**
     * 拍摄失败
     */
    internal fun sendShootFailed(
        shootParam: ShootParam,
        rsException: RsException
    ) {
        RsLog.logDefault("notice 拍摄失败 $shootParam ${rsException}")
        val message = Message.obtain()
        // The projectId and scanId of shootParam become the RsData key and value, which the
        // handler uses to find the listener.
        message.obj = buildRsData(shootParam.projectId, shootParam.scanId, shootParam, rsException)
        message.what = MessageType.SHOOT_FAILED
        noticeHandler?.sendMessage(message)
    }

    /**
     * 拍摄进度
     */
    internal fun sendShootProgress(projectId: String, scanId: String, percent: Int) {
        RsLog.logDefault("notice 拍摄进度 $projectId $scanId $percent")
        val message = Message.obtain()
        val data = buildRsData(projectId, scanId)
        // The percent travels in the code field; for sendShootProgress("p1", "s1", 40) the
        // listener registered under "p1" gets onShootProgress("p1", "s1", 40).
        data.code = percent
        message.obj = data
        message.what = MessageType.SHOOT_PROGRESS
        noticeHandler?.sendMessage(message)
    }

    /**
     * 拍摄开始
     */
    internal fun sendShootStart(projectId: String, scanId: String) {
        RsLog.logDefault("notice 开始拍摄 $projectId $scanId")
        val message = Message.obtain()
        message.obj = buildRsData(projectId, scanId)
        message.what = MessageType.SHOOT_START
        noticeHandler?.sendMessage(message)
    }

    /**
     * 拍摄成功
     */
    internal fun sendShootSuccess(shootParam: ShootParam) {
        RsLog.logDefault("notice 拍摄成功 $shootParam")
        val message = Message.obtain()
        message.obj = buildRsData(shootParam.projectId, shootParam.scanId, shootParam)
        message.what = MessageType.SHOOT_SUCCESS
        noticeHandler?.sendMessage(message)
    }

    /**
     * 构造[RsData]
     * @param projectId String
     * @param scanId String
     * @param param ShootParam?
     * @param rsException RsException?
     * @return RsData
     */
    private fun buildRsData(
        projectId: String,
        scanId: String,
        param: ShootParam? = null,
        rsException: RsException? = null
    ): RsData {
        // Fields the caller leaves out are written as null here, because param and rsException
        // default to null.
        val data = RsData.obtain()
        data.key = projectId
        data.value = scanId
        data.payload  = param
        data.extra = rsException
        return data
    }

    /**
     * Codes 1 to 4 are shoot events whose object is an RsData; codes 5 to 7 are cancel events,
     * which the handler matches before it casts to RsData.
     */
    object MessageType {
        const val SHOOT_START = 1
        const val SHOOT_PROGRESS = 2
        const val SHOOT_SUCCESS = 3
        const val SHOOT_FAILED = 4

        const val SHOOT_CANCEL_START = 5
        const val SHOOT_CANCEL_SUCCESS = 6
        const val SHOOT_CANCEL_FAILED = 7
    }


    val cancelListeners by lazy {
        mutableListOf<CancelListener>()
    }

    /**
     * Keyed by project id, so a project holds at most one shoot listener, and registering again
     * for the same id replaces the earlier one.
     */
    private val shootListeners by lazy {
        mutableMapOf<String ,ShootListener>()
    }

    val connectionsListeners by lazy {
        mutableMapOf<String, ConnectionListener>()
    }

    class GaloisDeviceNoticeHandler(looper: Looper): Handler(looper) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Cancel events go to every cancel listener regardless of project.
                MessageType.SHOOT_CANCEL_FAILED -> {
                    val rsException = msg.obj as RsException

                    cancelListeners.forEach {
                        it.onFailure(rsException)
                    }
                }
                MessageType.SHOOT_CANCEL_SUCCESS -> {
                    cancelListeners.forEach {
                        it.onCancelled()
                    }
                }
                MessageType.SHOOT_CANCEL_START -> {
                    cancelListeners.forEach {
                        it.onFinished()
                    }
                }
                else -> {
                    // All shoot messages carry an RsData keyed by project id
                    val data = msg.obj as RsData
                    val projectId = data.key ?: ""
                    val scanId  = data.value ?: ""
                    // A missing or empty key ends dispatch after logging, so sendShootStart("",
                    // "s1") only logs "msg 1 projectId is empty".
                    if (projectId.isEmpty()) {
                        RsLog.logDefault("msg ${msg.what} projectId is empty")
                        return
                    }

                    // The listener is looked up for each event, so an event for a project with no
                    // registered listener, or a code not matched here, produces no callback.
                    when (msg.what) {
                        MessageType.SHOOT_FAILED -> {
                            val param = data.payload as ShootParam
                            val rsException = data.extra as RsException

                            val listener = shootListeners[projectId]
                            listener?.onShootFailure(param, rsException)
                        }
                        MessageType.SHOOT_START -> {
                            val listener = shootListeners[projectId]
                            listener?.onShootStart(projectId, scanId)
                        }
                        MessageType.SHOOT_SUCCESS -> {
                            val param = data.payload as ShootParam

                            val listener = shootListeners[projectId]
                            listener?.onShootSuccess(param)
                        }
                        MessageType.SHOOT_PROGRESS -> {
                            // A null code is treated as 0 percent.
                            val percent = data.code ?: 0

                            val listener = shootListeners[projectId]
                            listener?.onShootProgress(projectId, scanId, percent)
                        }
                    }
                }
            }
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this null assignment
     * must stay above the init block or it would overwrite the handler created there.
     */
    var noticeHandler: GaloisDeviceNoticeHandler? = null

    init {
        // One HandlerThread gives a single looper, so all callbacks and listener-list changes
        // happen on this thread in the order they were queued.
        val singleThreadRunner = HandlerThread("GaloisDeviceNoticeCenter")
        singleThreadRunner.start()
        val looper = singleThreadRunner.looper
        noticeHandler = GaloisDeviceNoticeHandler(looper)
    }

    /**
     * 运行[runnable]
     * @param runnable Runnable
     */
    fun post(runnable: Runnable) {
        // Does nothing while noticeHandler is null.
        noticeHandler?.post(runnable)
    }

    /**
     * 注册取消结果
     * @param cancelListener CancelListener
     */
    fun registerCancelListener(cancelListener: CancelListener) {
        // Because the add is queued, events already in the handler queue ahead of this runnable
        // are not delivered to the new listener.
        post {
            val list = cancelListeners
            list.add(cancelListener)
        }
    }

    /**
     * 注册拍摄结果监听
     * @param projectId String
     * @param shootListener ShootListener
     */
    fun registerShootListener(projectId: String, shootListener: ShootListener) {
        post {
            val list = shootListeners
            list[projectId] = shootListener
        }
    }

    /**
     * 取消注册拍摄取消回调
     * @param cancelListener CancelListener
     */
    fun unregisterCancelListener(cancelListener: CancelListener) {
        post {
            val list = cancelListeners
            list.remove(cancelListener)
        }
    }

    /**
     * 取消注册拍摄回调
     * @param projectId String
     */
    fun unregisterShootListener(projectId: String) {
        // Removal is by project id only and drops whichever listener is stored for it.
        post {
            val list = shootListeners
            list.remove(projectId)
        }
    }
}
