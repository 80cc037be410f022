/*
 * Drives a gimbal through a list of target angles one axis at a time, reacting to device responses
 * delivered to onResponse. start clears state, registers as observer, requests response 25 and
 * arms a timeout. Responses 25, 48 and 79 then supply mount direction, follow mode and the
 * readiness of both axes, and tryStartMoving needs all of them before it calls next. next takes
 * one target, sendCurrentTarget writes it, and periodic reads triggered by response 48 confirm
 * arrival. Cancels, repeated failures, stalled readings or the timeout end the run through
 * stopTracking.
 */
package com.telnevia.lib.gimbal.extensions.joystick.impl

import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.GimbalParam
import com.telnevia.lib.gimbal.data.GimbalState
import com.telnevia.lib.gimbal.data.KeyState
import com.telnevia.lib.gimbal.data.TargetAngle
import com.telnevia.lib.gimbal.entity.Axis
import com.telnevia.lib.gimbal.event.GimbalEventObserver
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.extensions.joystick.AutoMoveController
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.request.SysParamGetRequest
import com.telnevia.lib.gimbal.request.SysParamSetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice

import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.abs
import kotlin.math.absoluteValue

/**
 * Acts both as the controller handed to callers and as the observer for gimbal responses; it
 * registers in start and unregisters in stopTracking, so responses reach it only during a run.
 */
internal class AutoMoveControllerImpl(device: GimbalDevice) : BaseJoystickController(device), AutoMoveController, GimbalEventObserver {
    companion object {
        /**
         * 丢帧次数限制
         */
        private val LOST_TIME_LIMIT = 3

        /**
         * 容忍度
         */
        private val TOLERANCE_DISTANCE = 1

        /**
         * 当前角度和上一次角度相同次数限制
         */
        private val SAME_COUNT_LIMIT = 5

        /**
         * 参数值达到该值后，不再判断角度是否不变
         */
        private val EXCEPTION_PARAM_VALUE = 800

        /**
         * 当前角度和上一次角度相同时间限制
         */
        private const val SAME_TIME_LIMIT: Int = 2500

        /**
         * 超时时间
         */
        private const val TIMEOUT_LIMIT: Int = 8000
    }

    /**
     * Every call site uses a safe call, so a null callback simply drops the events.
     */
    private var callback: AutoMoveController.Callback? = null

    override fun isRunning(): Boolean {
        return running
    }

    /**
     * 是否处于运行中
     */
    private var running = false

    /**
     * 丢帧数
     */
    private var errorCount = 0

    /**
     * 当前的目标角度
     */
    private var currentTarget: TargetAngle? = null


    /**
     * 上一次查询执行的时间
     */
    private var lastQueryTime = 0L

    /**
     * 是否等待状态查询
     */
    private var waiting = false

    /**
     * 轴准备就绪标识，归中成功后
     */
    private var courseReady = false
    /**
     * Set only by a successful read of parameter 165 while waiting; tryStartMoving needs it
     * together with courseReady.
     */
    private var pitchReady = false

    /**
     * 上一次收到的参数值，用于判断角度是否不变
     */
    private var lastParamValue: Int? = null

    /**
     * 收到的参数值相同的次数
     */
    private var sameValueCount = 0

    /**
     * 收到的参数值相同的开始时间
     */
    private var sameValueStartTime = 0L

    /**
     * 是否忽略收到的参数值
     */
    private var ignoreValues = false


    /**
     * 所有要执行的轨迹点，外部传递进来的数据，不会因内部运行而修改
     */
    private var trackPoints = ArrayList<TargetAngle>()

    /**
     * 还有当前目标还未执行的轨迹点坐标
     */
    private val pendingAngles = ConcurrentLinkedQueue<TargetAngle>()

    /**
     * 进入初始化状态时的通用状态
     */
    private var followMode = -1
    /**
     * Stays -1 until a successful response 25; whether it is 0 decides how PITCH targets are
     * mapped and which pitch reading counts as ready.
     */
    private var mountDirection = -1

    /**
     * 运行结束时，是否自动执行归中。默认为true
     */
    private var resetWhenOver = true

    /**
     * 所有轴都准备好了才开始
     */
    private fun tryStartMoving() {
        // Separate responses fill these four conditions in any order, so each of their handlers
        // calls this method and only the last one passes. Clearing waiting switches the periodic
        // reads from readiness checks to target tracking.
        if (courseReady && pitchReady && mountDirection != -1 && followMode == 1) {
            waiting = false
            // Cancels the init timeout so a run that became ready is not ended by timeoutTask.
            handler.removeCallbacks(timeoutTask)
            callback?.onStart()
            next()
        }
    }

    /**
     * 当前目标已到达
     */
    private fun onTargetArrived() {
        val target = currentTarget!!
        // Cleared before the callback, so no reading can match the finished target again before
        // next takes a new one.
        currentTarget = null
        callback?.onArrive(this, target)
        // With needWait set, the run pauses after arrival until the caller calls next itself.
        if (!target.needWait) {
            next()
        }
    }

    override fun next() {
        // Posted rather than run inline, so a call made from inside onArrive runs only after the
        // current task returns.
        handler.post(object : Runnable {
            override fun run() {
                // A call while waiting or after stopTracking has no effect.
                if (running && !waiting) {
                    if (pendingAngles.isNotEmpty()) {
                        currentTarget = pendingAngles.remove()
                        sendCurrentTarget()
                    } else {
                        // An empty queue is the normal end: the run stops first and then reports
                        // onFinish.
                        stopTracking()
                        callback?.onFinish()
                    }
                }
            }
        })
    }

    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onResponse(event: ResponseEvent) {
        // The observer is registered on the shared Gimbal instance, so responses from other
        // devices arrive here too.
        if (device != event.device) {
            return
        }
        when (event.requestId) {
            // Response 48 watches follow mode and also paces angle polling, issuing at most one
            // read per 300 ms.
            48 -> {
                if (!running) {
                    return
                }
                val data = event.data as GimbalState
                // followMode is recorded only the first time the device reports 1; until then
                // other values are ignored and the timeout keeps running.
                if (followMode == -1 && data.followMode == 1) {
                    followMode = data.followMode
                    tryStartMoving()
                }
                // Once recorded, any report other than 1 cancels the run.
                if (followMode != -1 && data.followMode != 1) {
                    stopTracking()
                    callback?.onCancel()
                } else if (System.currentTimeMillis() - lastQueryTime >= 300) {
                    lastQueryTime = System.currentTimeMillis()
                    //定时查询当前角度
                    requesterProvider.sysParamRequestBuilder.apply {
                        // While a target is active, the read matches its axis: 171 for COURSE, 165
                        // for PITCH; any other axis sends nothing.
                        if (currentTarget != null) {
                            setRequest(
                                if (currentTarget!!.axis == Axis.COURSE)
                                    SysParamGetRequest(79, 171)
                                else if (currentTarget!!.axis == Axis.PITCH)
                                    SysParamGetRequest(79, 165)
                                else return
                            )
                        } else if (waiting) {
                            // During init the course axis is polled until ready, then the pitch
                            // axis.
                            if (!courseReady)
                                setRequest(SysParamGetRequest(79, 171))
                            else if (!pitchReady)
                                setRequest(SysParamGetRequest(79, 165))
                            else return
                        } else return
                        // Reached only when a branch above set a request; every other branch
                        // returns from onResponse.
                        buildAndExecute()
                    }
                }
            }

            44 -> {
                val keyState = event.data as KeyState
                // The mode key cancels only a running session.
                if (keyState.isModeKeyPressed && running) {
                    stopTracking()
                    callback?.onCancel()
                }
            }

            25 -> {
                // Only replies during init before the mount direction is known are used.
                if (mountDirection != -1 || !waiting) return
                if (!event.result) {
                    // With LOST_TIME_LIMIT 3, two failed replies are retried and the third ends
                    // the run with error code 1.
                    if (++errorCount >= LOST_TIME_LIMIT) {
                        stopTracking()
                        callback?.onError(1, "安装方式读取失败次数达到限制")
                        return
                    }
                    //读取失败，重新获取
                    requesterProvider.generalRequestBuilder.apply {
                        addRequest(GetRequest(25))
                        buildAndExecGet()
                    }
                } else {
                    // The same counter later counts target write failures, so it is cleared here.
                    errorCount = 0
                    mountDirection = event.data as Int
                    //兼容正反装
                    trackPoints.forEach {
                        if (it.axis == Axis.PITCH) {
                            // For mountDirection 0 pitch is negated: 30 becomes -30. Otherwise
                            // integer division gives a sign of 1 or -1, so 30 becomes -150, -30
                            // becomes 150, and 0 becomes 180.
                            pendingAngles.add(
                                if (mountDirection == 0)
                                    TargetAngle(
                                        it.axis,
                                        -it.angle,
                                        it.needWait
                                    )
                                else
                                    TargetAngle(
                                        it.axis,
                                        if (it.angle == 0) 180 else it.angle - it.angle.absoluteValue / it.angle * 180,
                                        it.needWait
                                    )
                            )
                        } else {
                            pendingAngles.add(it)
                        }
                    }
                }
                // Also reached after a failed reply, but it cannot pass then because
                // mountDirection is still -1.
                tryStartMoving()
            }

            79 -> {
                val param = event.data as GimbalParam
                // Only parameters 171 and 165 are handled; others, and any reply when not running,
                // are dropped.
                if (!running || param.paramId != 171 && param.paramId != 165) {
                    return
                }
                // Replies with respType 1 drive the retry of sendCurrentTarget; all others are
                // treated as angle readings.
                if (event.respType == 1) {
                    if (currentTarget != null) {
                        if (!event.result) {
                            if (++errorCount >= LOST_TIME_LIMIT) {
                                stopTracking()
                                callback?.onError(2, "目标角度设置失败次数达到限制")
                            } else {
                                //设置失败，重新发送
                                sendCurrentTarget()
                            }
                        } else {
                            // A success resets the count, so only consecutive failures reach the
                            // limit of 3.
                            errorCount = 0
                        }
                    }
                } else {
                    if (!event.result) {
                        return
                    }
                    if (waiting) {
                        if (param.paramId == 171) {
                            // Readings are hundredths of a degree, matching the angle * 100 sent
                            // by sendCurrentTarget, so 50 means within half a degree.
                            if (abs(param.value) <= 50) {
                                courseReady = true
                            }
                        } else {
                            // For mountDirection 1 pitch must be near 180 degrees: -17960 gives
                            // 18000 - 17960 = 40, which passes. Any other direction never marks
                            // pitch ready.
                            if (mountDirection == 0 && abs(param.value) <= 50
                                || mountDirection == 1 && (18000 - abs(param.value)) <= 50
                            ) {
                                pitchReady = true
                            }
                        }
                        tryStartMoving()
                    } else if (currentTarget != null) {
                        if (param.paramId == 171
                            && currentTarget!!.axis == Axis.COURSE
                            || (param.paramId == 165
                                    && currentTarget!!.axis == Axis.PITCH)
                        ) {
                            //检查当前角度是否已到目标
                            if (abs(param.value / 100.0f - currentTarget!!.angle) < TOLERANCE_DISTANCE) {
                                onTargetArrived()
                            }
                            // Once a reading reaches magnitude 800, stall detection stays off
                            // until clearState.
                            if (abs(param.value) >= EXCEPTION_PARAM_VALUE) {
                                ignoreValues = true
                            }
                            if (!ignoreValues) {
                                // The first repeat of a value sets sameValueStartTime; any change
                                // resets the count.
                                if (lastParamValue == null || lastParamValue != param.value) {
                                    sameValueCount = 0
                                } else {
                                    sameValueCount++
                                    if (sameValueCount == 1) {
                                        sameValueStartTime = System.currentTimeMillis()
                                    }
                                    // Both limits must pass, more than 5 repeats and more than 2.5
                                    // s since the first repeat, before the run ends with error
                                    // code 4.
                                    if (sameValueCount > SAME_COUNT_LIMIT && System.currentTimeMillis() - sameValueStartTime > SAME_TIME_LIMIT) {
                                        stopTracking()
                                        callback?.onError(4, "该云台貌似不支持")
                                    }
                                }
                                lastParamValue = param.value
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finish, cancel, errors and stop all come here; running is cleared first so posted next and
     * sendCurrentTarget calls do nothing.
     */
    private fun stopTracking() {
        running = false
        clearState()
        Gimbal.getInstance().unregisterObserver(this)
        handler.removeCallbacks(timeoutTask)
        if (resetWhenOver) {
            //延时执行归中
            handler.postDelayed(object : Runnable {
                override fun run() {
                    reset()
                }
            }, 500L)
        }
    }

    /**
     * Leaves trackPoints, callback, resetWhenOver and lastQueryTime unchanged.
     */
    private fun clearState() {
        followMode = -1
        mountDirection = -1
        pendingAngles.clear()
        errorCount = 0
        waiting = false
        currentTarget = null
        courseReady = false
        pitchReady = false
        lastParamValue = null
        sameValueCount = 0
        ignoreValues = false
    }

    private fun reset() {
        requesterProvider.generalRequestBuilder.apply {
            // Sent both by start and by stopTracking.
            addRequest(SetRequest(55, 2))
            setNoResponseCmdSendTimes(2)
            buildAndExecSet()
        }
    }

    /**
     * 发送当前目标角度
     */
    private fun sendCurrentTarget() {
        // Drops a retry that arrives after the run has stopped.
        if (running) {
            requesterProvider.sysParamRequestBuilder.apply {
                // Angles go out in hundredths: a target of 45 is sent as 4500. Any axis other than
                // COURSE or PITCH returns without sending.
                setRequest(
                    if (currentTarget!!.axis == Axis.COURSE)
                        SysParamSetRequest(
                            79,
                            171,
                            currentTarget!!.angle * 100
                        )
                    else if (currentTarget!!.axis == Axis.PITCH)
                        SysParamSetRequest(
                            79,
                            165,
                            currentTarget!!.angle * 100
                        )
                    else return
                )
                buildAndExecute()
            }
        }
    }

    /**
     * Armed by start for TIMEOUT_LIMIT ms and cancelled by tryStartMoving or stopTracking; it acts
     * only while still waiting.
     */
    private val timeoutTask = object : Runnable {
        override fun run() {
            if (waiting) {
                stopTracking()
                callback?.onError(
                    7,
                    "初始化失败，读取必须参数超时"
                )
            }
        }
    }

    override fun setCallback(callback: AutoMoveController.Callback?) {
        this.callback = callback
    }

    override fun setResetWhenOver(resetWhenOver: Boolean) {
        this.resetWhenOver = resetWhenOver
    }

    override fun setTrackPoints(targetAngles: MutableList<TargetAngle>) {
        // Ignored during a run; the elements are copied into trackPoints, so later changes to the
        // caller's list do not affect it.
        if (!running) {
            trackPoints.clear()
            trackPoints.addAll(targetAngles)
        }
    }

    override fun start() {
        handler.post(object : Runnable {
            override fun run() {
                // Each check reports through onError and returns without starting.
                if (trackPoints.isEmpty()) {
                    callback?.onError(7, "未设置需移动到的角度")
                    return
                }
                if (device.gimbalConnectionState != 2) {
                    callback?.onError(0, "设备未连接")
                    return
                }
                if (device.properties.protocolType == 0) {
                    callback?.onError(4, "该云台不支持")
                    return
                }
                // A start during a run is ignored. Otherwise clearState wipes leftovers before
                // waiting is set, the mount direction is requested and the timeout is armed.
                if (!running) {
                    reset()
                    running = true
                    Gimbal.getInstance().registerObserver(this@AutoMoveControllerImpl)
                    clearState()
                    waiting = true
                    //查询安装方式
                    requesterProvider.generalRequestBuilder.apply {
                        addRequest(GetRequest(25))
                        buildAndExecGet()
                    }
                    handler.postDelayed(timeoutTask, TIMEOUT_LIMIT.toLong())
                }
            }
        })
    }

    /**
     * Runs stopTracking even when not running, which may send a reset but fires no callback.
     */
    override fun stop() {
        handler.post(object : Runnable {
            override fun run() {
                stopTracking()
            }
        })
    }


}
