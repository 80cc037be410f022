/*
 * Turns the gimbal by a fixed angle per axis. prepare() reads the reverse flags and installation
 * method, registers this object for gimbal responses, and waits until ready() holds before firing
 * onPrepared. move() then starts an "angle_control" HandlerThread that pushes joystick speeds
 * every 50 ms. Responses handled in onResponse add up the degrees travelled, slow the speed near
 * the target and set per-axis stop flags, and stop() ends everything once both axes stop. Other
 * responses cancel the move or end it with an error, and reset() schedules a set request after
 * stopping.
 */
package com.telnevia.lib.gimbal.extensions.joystick.impl

import android.os.Handler
import android.os.HandlerThread

import cn.wandersnail.commons.observer.Observe
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.GimbalParam
import com.telnevia.lib.gimbal.data.GimbalState
import com.telnevia.lib.gimbal.data.KeyState
import com.telnevia.lib.gimbal.event.GimbalEventObserver
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.extensions.joystick.SingleTimeMoveController
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.request.SysParamGetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice

import kotlin.math.abs

/**
 * 限制转动的角度。
 */
internal class SingleTimeMoveControllerImpl(device: GimbalDevice) :
    BaseJoystickController(device), SingleTimeMoveController, GimbalEventObserver {
    private val tag = SingleTimeMoveControllerImpl::class.java.simpleName

    /**
     * 用户回调
     */
    private var callback: SingleTimeMoveController.Callback? = null

    /**
     * 运动状态
     */
    private var moving = false

    /**
     * 摇杆控制时是否反向
     */
    private var reverseYaw: Boolean? = null
    /**
     * Both reverse flags stay null until prepare()'s read succeeds, and ready() refuses to move
     * while either is null; clearState() nulls them again, so prepare() is needed before every
     * move.
     */
    private var reversePitch: Boolean? = null

    /**
     * 安装方式
     */
    private var installationMethod = -1

    /**
     * 旋转的速度
     */
    private val speeds = intArrayOf(0, 0)

    /**
     * 角度控制的线程
     */
    private var controlThread: HandlerThread? = null

    /**
     * 角度控制线程的handler
     */
    private var handler2: Handler? = null

    /**
     * 当前的角度，每次响应返回时更新
     */
    private var currentAngles: FloatArray? = null

    /**
     * 上次的角度
     */
    private var lastAngles: FloatArray? = null
    /**
     * Once an axis flag is set, the control loop sends speed 0 for that axis; move() sets it up
     * front when that axis's target is 0.
     */
    private var yawStopped = false
    private var pitchStopped = false
    /**
     * Null ends the control loop. move() replaces it on every call, even while moving, so a later
     * call changes the angles of a running move but keeps its speed.
     */
    private var target: MoveTarget? = null
    /**
     * Becomes true after the first joystick command; angle tracking and limit polling run only
     * while it is true.
     */
    private var sending = false

    /**
     * 是否正在准备（初始化）
     */
    private var preparing = false

    /**
     * 设置的无效角度
     */
    private var ignoreYaw = 0
    private var ignorePitch = 0
    /**
     * Limit detection counts consecutive readings within 2 degrees of the previous one, and
     * stableStartTime marks when counting began. lastAngle NaN means no previous reading: abs(NaN
     * - x) < 2 is false, so the first reading resets the count.
     */
    private var stableCount = 0
    private var lastAngle = Float.NaN
    private var stableStartTime = 0L
    /**
     * Throttles the parameter reads to one every 350 ms.
     */
    private var lastPollTime = 0L

    /**
     * Signed degrees per axis: the sign picks the direction and 0 leaves that axis still.
     */
    class MoveTarget(val yaw: Int, val pitch: Int)

    /**
     * 开始移动
     */
    @Synchronized
    override fun move(speed: Int, yaw: Int, pitch: Int) {
        /**
         * stop() also unregisters the observer and clears state, so the caller must run prepare()
         * again.
         */
        if (!ready()) {
            stop()
            handler.post {
                callback?.onError(6, "必须调用prepare()，准备好后才能开始移动")
            }
            return
        }
        target = MoveTarget(yaw, pitch)
        if (!moving) {
            moving = true
            // Both axes start at the same magnitude; the direction comes from the target's sign in
            // getSpeedWithDirection.
            speeds[0] = abs(speed)
            speeds[1] = abs(speed)
            if (yaw == 0) {
                yawStopped = true
            }
            if (pitch == 0) {
                pitchStopped = true
            }
            val thread = HandlerThread("angle_control")
            thread.start()
            controlThread = thread
            // Drops a pending reset from reset(), so it cannot fire during the new move.
            handler.removeCallbacks(resetTask)
            handler2 = Handler(thread.looper, controlCallback).apply {
                // Message 1 starts the loop at once; each run re-posts it.
                sendEmptyMessage(1)
            }
        }
    }

    /**
     * Runs on the control thread. Example: speed 200, target yaw -30, reverseYaw true:
     * getSpeedWithDirection gives -200, and the reversal turns it into 200.
     */
    private val controlCallback = Handler.Callback {
        if (it.what == 1) {
            // The target is read and the command sent under the lock, so a cleared target ends
            // the loop without rescheduling itself.
            synchronized(this) {
                val target = target ?: return@Callback false
                val yawSpeed = getSpeedWithDirection(true, target.yaw)
                val pitchSpeed = getSpeedWithDirection(false, target.pitch)
                var newYawSpeed = if (reverseYaw == true) -yawSpeed else yawSpeed
                var newPitchSpeed = if (reversePitch == true) -pitchSpeed else pitchSpeed

                //已经停止则不变，否则走限制后的速度
                newYawSpeed = if (yawStopped) 0 else newYawSpeed
                newPitchSpeed = if (pitchStopped) 0 else newPitchSpeed
                requesterProvider.pushRequester.controlJoystick(false, newYawSpeed, newPitchSpeed)
                // reset() measures its delay from this time.
                lastMoveTime = System.currentTimeMillis()
                // Only the first command cancels the init timeout and reports onStart. The posted
                // task checks moving again, so a stop in between suppresses onStart.
                if (!sending) {
                    handler.removeCallbacks(initTimeoutTask)
                    handler.post {
                        synchronized(this) {
                            if (moving) {
                                callback?.onStart()
                            }
                        }
                    }
                }
                sending = true
                // stop() removes this pending message, and a null target ends the loop before
                // reposting.
                handler2?.sendEmptyMessageDelayed(1, 50)
            }
        }
        true
    }
    private var lastMoveTime = 0L //上次移动时间，用于控制复位时机

    @Observe
    @RunOn(ThreadMode.MAIN)
    override fun onResponse(event: ResponseEvent) {
        // Events from other devices are ignored.
        if (device != event.device) {
            return
        }
        if (!event.result || event.respType == 1) {
            return
        }
        when (event.requestId) {
            // A value of 1 while moving or preparing cancels the move and reports onCancel.
            99 -> {
                val respData = event.data as Int
                if (moving || preparing) {
                    val success = respData == 1
                    if (success) {
                        gimbal.logger.log(
                            3,
                            "收到云台开始复位推送，取消旋转",
                            tag
                        )
                        stop()
                        callback?.onCancel()
                    }
                }
            }
            48 -> {
                if (moving || preparing) {
                    val data = event.data as GimbalState
                    // followMode is only taken while unknown and equal to 1; outside protocol type
                    // 2, ready() depends on this.
                    if (followMode == -1 && data.followMode == 1) {
                        followMode = data.followMode
                    }
                    if (preparing) {
                        tryFinishPrepare()
                    }
                    // Once followMode is known, a state whose followMode is not 1 cancels, except
                    // on protocol type 2.
                    if (device.properties.protocolType != 2 && followMode != -1 && data.followMode != 1) {
                        stop()
                        callback?.onCancel()
                    }
                    if (currentAngles == null) {
                        currentAngles = FloatArray(2)
                    }
                    currentAngles!![0] = data.courseAngle
                    currentAngles!![1] = data.pitchAngle
                    if (sending) {
                        // The target is read again under the lock when null; if stop() cleared it,
                        // tracking ends here.
                        var target = target
                        if (target == null) {
                            synchronized(this) {
                                target = this@SingleTimeMoveControllerImpl.target
                                if (target == null) {
                                    return
                                }
                            }
                        }
                        // The first state after sending starts is only a baseline: travelled
                        // angles restart at 0.
                        if (lastAngles == null) {
                            lastAngles = currentAngles!!.clone()
                            travelledAngles[0] = 0
                            travelledAngles[1] = 0
                        } else {
                            // Deltas are magnitudes, so the travelled totals only grow, whatever
                            // the direction.
                            val yawA = getAngleDelta(true)
                            val pitchA = getAngleDelta(false)
                            travelledAngles[0] += yawA
                            travelledAngles[1] += pitchA
                            callback?.onProgress(travelledAngles[0], travelledAngles[1])
                            lastAngles = currentAngles!!.clone()
                            // Example: target yaw -40, travelled 35, remaining 5; limitSpeed then
                            // caps the speed.
                            val yawRemain = abs(target!!.yaw) - travelledAngles[0]
                            val pitchRemain = abs(target!!.pitch) - travelledAngles[1]
                            speeds[0] = limitSpeed(speeds[0], yawRemain)
                            speeds[1] = limitSpeed(speeds[1], pitchRemain)

                            //根据安装方式判断水平方向是否已到达目标角度
                            if ((installationMethod == 1 && (target!!.yaw > 0 && yawRemain <= -3 || target!!.yaw < 0 && yawRemain <= 3) || installationMethod == 0 && (target!!.yaw < 0 && yawRemain <= -3 || target!!.yaw > 0 && yawRemain <= 3))) {
                                yawStopped = true
                            }
                            // Pitch stops only once the remainder reaches 0 or goes below.
                            if (pitchRemain <= 0) {
                                pitchStopped = true
                            }
                            if (yawStopped && pitchStopped) {
                                stop()
                                callback?.onFinish()
                            }
                        }
                        // Not done for protocol type 0; the response comes back as requestId 79
                        // and is handled below.
                        if (System.currentTimeMillis() - lastPollTime >= 350 && device.properties.protocolType != 0) {
                            lastPollTime = System.currentTimeMillis()
                            gimbal.logger.log(
                                3,
                                "读系统参数【171】",
                                tag
                            )
                            val sysBuilder = requesterProvider.sysParamRequestBuilder
                            sysBuilder.setRequest(SysParamGetRequest(79, 171))
                            sysBuilder.buildAndExecute()
                        }
                    }
                }
            }
            79 -> {
                var needNormalProcess = true
                val param = event.data as GimbalParam
                if (sending) {
                    // Limit detection runs only while sending, for parameter 171 on protocols
                    // other than 0, and for respType 2.
                    if (param.paramId == 171 && device.properties.protocolType != 0) {
                        needNormalProcess = false
                        if (event.respType == 2) {
                            // A value of 0 or one equal to ignoreYaw resets the detection instead
                            // of counting.
                            if (param.value != 0 && param.value != ignoreYaw) {
                                //云台的精度是0.01度
                                val angle = param.value / 100f
                                val logger = gimbal.logger
                                logger.log(
                                    3,
                                    "系统参数【171】当前角度：$angle, 上次角度：$lastAngle",
                                    tag
                                )
                                if (abs(lastAngle - angle) < 2) {
                                    stableCount++
                                    if (stableCount == 1) {
                                        stableStartTime = System.currentTimeMillis()
                                    }
                                    logger.log(
                                        5,
                                        "与上次角度相差小于2，计数：$stableCount",
                                        tag
                                    )
                                } else {
                                    stableCount = 0
                                }
                                lastAngle = angle
                                // Both conditions must hold: at least 5 near-equal readings, and
                                // 2500 ms since the count began. Only then is error 3 reported.
                                if (stableCount >= 5 && System.currentTimeMillis() - stableStartTime >= 2500) {
                                    stop()
                                    logger.log(
                                        6,
                                        "与上次角度相差小于2，计数超过5次，并且从计数计时超过2500毫秒",
                                        tag
                                    )
                                    callback?.onError(3, "云台已达限位")
                                }
                            } else {
                                lastAngle = Float.NaN
                                stableCount = 0
                                gimbal.logger.log(
                                    3,
                                    "系统参数【171】 = " + param.value + ", 精度：0.01, 忽略",
                                    tag
                                )
                            }
                        }
                    }
                }
                // Responses that arrive while not sending reset the detection.
                if (needNormalProcess && !sending) {
                    lastAngle = Float.NaN
                    stableCount = 0
                }
            }
            44 -> {
                val keyState = event.data as KeyState
                if (moving || preparing) {
                    // While moving or preparing, the mode key cancels the move.
                    if (keyState.isModeKeyPressed) {
                        gimbal.logger.log(
                            3,
                            "检测到扳机键按下，取消旋转",
                            tag
                        )
                        stop()
                        callback?.onCancel()
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * 复位时执行的设置请求
     */
    private val resetTask = Runnable {
        // Sends set request 55 with value 2; only reset() posts it, and move() removes it.
        val builder = requesterProvider.generalRequestBuilder
        builder.addRequest(
            SetRequest(
                55,
                2
            )
        )
        builder.buildAndExecSet()
    }
    /**
     * Posted by prepare() for 8 s and run directly when the read fails; it acts only while still
     * preparing.
     */
    private val initTimeoutTask = Runnable {
        if (preparing) {
            stop()
            callback?.onError(7, "初始化失败，读取必须参数超时")
        }
    }
    /**
     * -1 means not yet known; clearState() restores it.
     */
    private var followMode = -1

    override fun setCallback(callback: SingleTimeMoveController.Callback?) {
        this.callback = callback
    }

    override fun setIgnoreAngle(yaw: Int, pitch: Int) {
        ignoreYaw = yaw
        ignorePitch = pitch
    }

    override fun isRunning(): Boolean {
        return moving
    }

    /**
     * Whole degrees moved per axis since the baseline, passed to onProgress.
     */
    private val travelledAngles = intArrayOf(0, 0)
    private fun getAngleDelta(yaw: Boolean): Int {
        // Crossing the ±180 seam: last 170, current -175 gives a difference of 345, which is over
        // 180, so the delta is 360 - 345 = 15. Otherwise both angles are truncated first: 10.9 to
        // 12.2 gives 12 - 10 = 2.
        return if (abs(lastAngles!![if (yaw) 0 else 1] - currentAngles!![if (yaw) 0 else 1]) > 180) {
            360 - abs(
                (lastAngles!![if (yaw) 0 else 1] - currentAngles!![if (yaw) 0 else 1]).toInt()
            )
        } else {
            abs(lastAngles!![if (yaw) 0 else 1].toInt() - currentAngles!![if (yaw) 0 else 1].toInt()).toInt()
        }
    }

    @Synchronized
    override fun stop() {
        // Clearing state and unregistering come first, so no further response or loop run acts on
        // this move. Then the loop's messages are removed and the thread quits.
        clearState()
        Gimbal.instance.unregisterObserver(this)
        handler2?.removeCallbacksAndMessages(null)
        handler.removeCallbacks(initTimeoutTask)
        controlThread?.quit()
        controlThread = null
    }

    /**
     * Protocol type 2 does not need followMode; the others need followMode 1, from a state event.
     */
    private fun ready(): Boolean {
        return if (device.properties.protocolType != 2) {
            (reverseYaw != null && reversePitch != null && installationMethod != -1 && followMode == 1)
        } else {
            (reverseYaw != null && reversePitch != null && installationMethod != -1)
        }
    }

    /**
     * Example: speed 200 with 8 degrees left becomes 100. A later call with 4 degrees left misses
     * the first branch, since 100 is not over 100, and falls to 60. The second branch is reached
     * only when the first does not apply.
     */
    private fun limitSpeed(speed: Int, angle: Int): Int {
        var newSpeed = speed
        if (angle <= 10 && newSpeed > 100) {
            newSpeed = 100
        } else if (angle <= 5 && newSpeed > 60) {
            newSpeed = 60
        }
        return newSpeed
    }

    /**
     * The sign of angle sets the direction, and 0 gives speed 0.
     */
    private fun getSpeedWithDirection(yaw: Boolean, angle: Int): Int {
        val speed = if (yaw) {
            speeds[0]
        } else {
            speeds[1]
        }
        return when {
            angle != 0 -> {
                if (angle > 0) speed else -speed
            }
            else -> {
                0
            }
        }
    }

    /**
     * Speeds, currentAngles and travelledAngles are left as they are; move() and the baseline step
     * overwrite them before use.
     */
    private fun clearState() {
        moving = false
        target = null
        sending = false
        followMode = -1
        reverseYaw = null
        reversePitch = null
        lastAngles = null
        installationMethod = -1
        yawStopped = false
        pitchStopped = false
        preparing = false
        lastAngle = Float.NaN
        stableCount = 0
    }

    @Synchronized
    override fun prepare() {
        // Ignored while moving, so a running move keeps its state.
        if (moving) {
            return
        }
        clearState()
        preparing = true

        // Protocol type 0 first gets three zero-speed joystick commands.
        if (device.properties.protocolType == 0) {
            requesterProvider.pushRequester.controlJoystick(false, 0, 0)
            requesterProvider.pushRequester.controlJoystick(false, 0, 0)
            requesterProvider.pushRequester.controlJoystick(false, 0, 0)
        }
        val builder = requesterProvider.generalRequestBuilder
        if (device.properties.protocolType == 0) {
            builder.addRequest(GetRequest(28))
            builder.addRequest(GetRequest(25))
        } else {
            builder.addRequest(GetRequest(5))
            builder.addRequest(GetRequest(4))
            builder.addRequest(GetRequest(25))
        }
        builder.setCallback(object : GeneralParamsRequesterBuilder.Callback {
            // Reads the values from the device cache; user params 11 and 10 equal to 1 mean
            // reversed, and a null installation method becomes 1.
            override fun onSuccess(list: List<ResponseEvent>) {
                val param = Gimbal.instance.getCache(device)
                reverseYaw = param.getUserParam(11) == 1
                reversePitch = param.getUserParam(10) == 1
                installationMethod = param.installationMethod ?: 1
                tryFinishPrepare()
            }

            override fun onFail(list: List<ResponseEvent>?) {
                initTimeoutTask.run()
            }
        })
        builder.buildAndExecGet()
        gimbal.logger.log(3, "初始化：读取安装方式和是否反向", tag)
        Gimbal.instance.registerObserver(this)
        // Outside protocol type 2, set request 54 with value 1 is sent; followMode must then
        // arrive through a state event.
        if (device.properties.protocolType != 2) {
            val builder2 = requesterProvider.generalRequestBuilder
            builder2.addRequest(
                SetRequest(
                    54,
                    1
                )
            )
            builder2.buildAndExecSet()
        }
        // If onPrepared has not fired after 8 s, initTimeoutTask stops and reports error 7.
        handler.postDelayed(initTimeoutTask, 8 * 1000L)
    }

    @Synchronized
    override fun reset() {
        stop()
        //从最后一次移动起，等待零速度发送时长再加1秒后执行复位任务
        val offset: Long = System.currentTimeMillis() - lastMoveTime
        val needControlDelay: Long =
            (device.properties.joystickControlProperty.keepZeroSendingDuration + 1000).toLong()
        handler.postDelayed(resetTask, needControlDelay - offset)
    }

    /**
     * Called after the parameter read and on each state event, because the two inputs ready()
     * needs can arrive in either order.
     */
    private fun tryFinishPrepare() {
        if (preparing && ready()) {
            preparing = false
            handler.removeCallbacks(initTimeoutTask)
            callback?.onPrepared()
        }
    }

    companion object
}
