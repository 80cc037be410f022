/*
 * Moves the gimbal through a list of target angles, one at a time. start posts to the main
 * handler, registers as an event observer, sends a reset (request 55) and arms a 2.5 s fallback.
 * beginRotation queues the track points once the reset-complete push (99, status 0) arrives or the
 * fallback fires. Each target is sent by rotate as request 95, and the matching 95 response moves
 * on through next. Send failures, timeouts and rejected moves each have their own counter, and
 * abort removes the observer, the timers and the run state.
 */
package com.telnevia.lib.gimbal.extensions.joystick.impl

import android.util.Log
import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import com.telnevia.lib.gimbal.data.TargetAngle
import com.telnevia.lib.gimbal.event.GimbalEventObserver
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.extensions.joystick.AutoMoveController
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * 自动移动控制器，复位后依次将云台旋转到各目标角度
 *
 */
internal class RotateAngleAutoMoveControllerImpl(device: GimbalDevice) : BaseJoystickController(device), AutoMoveController, GimbalEventObserver {
    companion object {

    }
    /**
     * Running covers both the wait for reset completion and the active traversal.
     */
    override fun isRunning(): Boolean = moving || pendingStart
    private val tag = SingleTimeMoveControllerImpl::class.java.simpleName
    /**
     * 移动点
     */
    private var trackPoints = ArrayList<TargetAngle>()

    /**
     * 待移动的点
     */
    private val pendingQueue = ConcurrentLinkedQueue<TargetAngle>()
    private var callback: AutoMoveController.Callback? = null
    private var moving = false
    private var resetWhenOver = true
    private var setFailCount = 0
    private var timeoutCount = 0
    private var retryCount = 0
    private var pendingStart = false
    /**
     * Target whose 95 response is awaited; it is cleared on arrival, so a late duplicate response
     * is ignored.
     */
    private var currentTarget: TargetAngle? = null
    /**
     * Fallback start if no reset-complete push arrives within 2500 ms of start.
     */
    private val startTask = Runnable {
        beginRotation()
    }
    private fun beginRotation() {
        // pendingStart lets this run once, whichever comes first of the push and the delayed task;
        // the later call finds the flag false.
        if (pendingStart) {
            // A default first point reports the start when it is reached instead.
            if (trackPoints.firstOrNull()?.isDefault != true) {
                callback?.onStart()
            }
            // Points are added to the queue without being removed from trackPoints, so a later
            // start can reuse them.
            pendingQueue.addAll(trackPoints)
            handler.removeCallbacks(startTask)
            pendingStart = false
            moving = true
            next()
        }
    }

    /**
     * 到达超时处理
     */
    private val timeoutTask = Runnable {
        timeoutCount++
        if (timeoutCount >= 3) {
            abort()
            callback?.onError(5, "超时未到达目标角度")
            gimbal.logger.log(Log.ERROR, "超时未到达目标角度", tag)
        } else {
            rotate() // 重试
        }
    }

    override fun setTrackPoints(targetAngles: List<TargetAngle>) {
        // Ignored while moving, so the list cannot change during an active traversal.
        if (!moving) {
            this.trackPoints.clear()
            this.trackPoints.addAll(targetAngles)
        }
    }

    /**
     * 开始移动前初始化一些必要操作，如注册观察者
     */
    override fun start() {
        handler.post {
            // Checks run on the main thread in this order: empty list (error 7), no connection
            // (error 0), already busy (error 8).
            if (trackPoints.isEmpty()) {
                callback?.onError(7, "未设置需移动到的角度")
                return@post
            }
            if (device.gimbalConnectionState != 2) {
                callback?.onError(0, "设备未连接")
                gimbal.logger.log(Log.ERROR, "设备未连接", tag)
                return@post
            }
            // 本次资源移动已经结束，可以继续移动
            if (!moving && !pendingStart) {
                clearState()
                pendingStart = true
                // Registering here lets onResponse see the reset pushes; abort unregisters.
                gimbal.registerObserver(this)
                handler.postDelayed(startTask, 2500)
                val builder = requesterProvider.generalRequestBuilder
                builder.addRequest(SetRequest(55, 2))
                builder.buildAndExecSet()
            } else {
                callback?.onError(8, "已经开始，上次移动未结束")
            }
        }
    }

    /**
     * Calls no callback itself; each caller reports its reason (cancel, finish or error) right
     * after.
     */
    private fun abort() {
        gimbal.unregisterObserver(this)
        handler.removeCallbacks(timeoutTask)
        handler.removeCallbacks(startTask)
        moving = false
        clearState()
        if (resetWhenOver) {
            // The reset is posted 500 ms later, so any callback a caller fires after abort runs
            // before it.
            handler.postDelayed({ reset() }, 500)
        }
    }

    override fun stop() {
        handler.post { abort() }
    }

    override fun next() {
        handler.post {
            if (moving) {
                // An empty queue means every point has been handled, so the run ends with
                // onFinish.
                if (pendingQueue.isNotEmpty()) {
                    currentTarget = pendingQueue.remove()
                    rotate()
                } else {
                    abort()
                    callback?.onFinish()
                }
            }
        }
    }

    @RunOn(ThreadMode.MAIN)
    @Observe
    override fun onResponse(event: ResponseEvent) {
        if (device != event.device) return
        when (event.requestId) {
            99 -> {
                val status = event.data as Int
                if (status == 1) { // 收到复位推送，忽略后续移动，同时告知用户，资源移动已被某种意外打断
                    if (moving) {
                        gimbal.logger.log(Log.DEBUG, "收到云台开始复位推送，取消旋转", tag)
                        abort()
                        callback?.onCancel()
                    }
                } else if (status == 0) { // 收到复位完成推送，开始自动移动到第一个目标角度
                    gimbal.logger.log(Log.DEBUG, "收到云台复位完成推送，开始旋转第一角度", tag)
                    beginRotation()
                }
            }
            95 -> {
                // Only respType 0 responses count, and only while a target is awaited.
                if (event.respType == 0 && moving && currentTarget != null) {
                    val ret = event.data as IntArray
                    // ret[0] is compared with the target axis and ret[1] is treated as the result,
                    // with 0 meaning arrived; responses for other axes are ignored.
                    if (ret[0] == currentTarget!!.axis.value) {
                        handler.removeCallbacks(timeoutTask) // 取消旋转超时任务
                        timeoutCount = 0
                        if (ret[1] == 0) {
                            retryCount = 0 // 旋转命令重试清零
                            val lastTarget = currentTarget!!
                            currentTarget = null
                            if (lastTarget.isDefault) { // 默认角度，不回调到达
                                callback?.onStart()
                            } else {
                                callback?.onArrive(this, lastTarget)
                            }
                            if (!lastTarget.needWait) { // 无需等待，继续旋转下一个目标
                                next()
                            }
                        } else {
                            // A nonzero result is retried, and the third since the last arrival
                            // aborts with error 6.
                            if (++retryCount >= 3) {
                                abort()
                                callback?.onError(6, "旋转失败：" + ret[1])
                                gimbal.logger.log(Log.ERROR, "旋转失败", tag)
                            } else {
                                rotate() // 重试
                            }
                        }
                    }
                }
            }
        }
    }

    private fun clearState() {
        pendingQueue.clear()
        handler.removeCallbacks(startTask)
        currentTarget = null
        moving = false
        setFailCount = 0
        timeoutCount = 0
        retryCount = 0
        pendingStart = false
    }

    private fun rotate() {
        if (moving && currentTarget != null) {
            gimbal.logger.log(Log.DEBUG, "设置云台角度  轴：${currentTarget!!.axis.value}, 角度: ${currentTarget!!.angle}", tag)
            val builder = requesterProvider.generalRequestBuilder
            // The angle is sent multiplied by ten; for example, 45 becomes 450.
            builder.addRequest(SetRequest(95, intArrayOf(currentTarget!!.axis.value, currentTarget!!.angle * 10)))
            builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
                override fun onFail(list: List<ResponseEvent>?) {
                    // Send failures are counted apart from arrival failures; three in a row abort
                    // with error 2, and a success resets the count.
                    if (++setFailCount >= 3) {
                        abort()
                        callback?.onError(2, "目标角度设置失败次数达到限制")
                        gimbal.logger.log(Log.ERROR, "目标角度设置失败次数达到限制", tag)
                    } else {
                        rotate()
                    }
                }

                override fun onSuccess(responses: List<ResponseEvent>) {
                    setFailCount = 0
                    // The arrival timeout is armed only after the set is accepted; a matching 95
                    // response removes it.
                    handler.postDelayed(timeoutTask, 8000)
                }
            })
            builder.buildAndExecSet()
        }
    }

    /**
     * Same reset command that start sends, with no callback.
     */
    private fun reset() {
        val builder = requesterProvider.generalRequestBuilder
        builder.addRequest(SetRequest(55, 2))
        builder.buildAndExecSet()
    }

    override fun setCallback(callback: AutoMoveController.Callback?) {
        this.callback = callback
    }

    override fun setResetWhenOver(resetWhenOver: Boolean) {
        // Read by abort, so a change applies to the next end of a run, including error and cancel
        // ends.
        this.resetWhenOver = resetWhenOver
    }
}
