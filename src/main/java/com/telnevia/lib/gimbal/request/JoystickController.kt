/*
 * Singleton that forwards joystick pitch and roll speeds to a device and, when auto ending is
 * enabled, keeps sending zero speeds from a background thread after input stops. sendJoystick
 * records the time and device, then sends through CommandSender for protocol types 0 and 1 or
 * through RequestSender otherwise, and starts run once. run reads the same fields and stops once
 * the device is gone or not in connection state 2, or once keepZeroSendingDuration has passed
 * since the last real command. endingScheduled, set under the monitor, keeps at most one run loop
 * alive.
 */
package com.telnevia.lib.gimbal.request

import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.request.params.CommandSender
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.util.concurrent.Executors

class JoystickController private constructor() : Runnable {
    /**
     * Updated by every sendJoystick call; run measures both the 110 ms idle gap and the stop
     * window from this time.
     */
    private var lastCommandTime: Long = 0
    private var device: GimbalDevice? = null
    private var sender: CommandSender? = null
    private var defaultSender: RequestSender? = null
    private var active = false
    @Volatile
    private var endingScheduled = false

    /**
     * Zero-speed frames sent while active since the last real command; sendJoystick resets it.
     */
    private var sentCount = 0
    private val executor = Executors.newCachedThreadPool()

    fun sendJoystick(device: GimbalDevice?, active: Boolean, pitch: Int, roll: Int) {
        lastCommandTime = System.currentTimeMillis()
        sentCount = 0
        this.active = active
        this.device = device
        if (sender == null) {
            sender = CommandSender()
        }
        if (defaultSender == null) {
            defaultSender = RequestSender()
        }
        if (device != null && device.properties?.protocolType == 1
            || device != null && device.properties?.protocolType == 0) {
            // Protocol types 0 and 1 go through CommandSender with no axis reversal.
            sender!!.sendJoystickControl(device, active, clampSpeed(pitch), clampSpeed(roll))
        } else {
            var pitchValue = pitch
            var rollValue = roll
            if (device != null) {
                val cache = Gimbal.instance.getCache(device)
                val gimbal = cache.getFirmwareVersion(Firmware.Type.GIMBAL)
                val reverseHandler = Gimbal.instance.joystickReverseHandler
                // Reversal applies when the registered handler asks for it, or for one model
                // string with a gimbal firmware versionCode at or above 0x0400; user params 11 and
                // 10 then flip pitch and roll when they equal 1.
                if (reverseHandler?.needReverse(device) == true
                        || device.properties.model == "PocketV2" && (gimbal?.versionCode() ?: 0) >= 0x0400) {
                    val pitchReverse = cache.getUserParam(11)
                    if (pitchReverse != null && pitchReverse == 1) {
                        pitchValue = -pitchValue
                    }
                    val rollReverse = cache.getUserParam(10)
                    if (rollReverse != null && rollReverse == 1) {
                        rollValue = -rollValue
                    }
                }
            }
            defaultSender?.sendJoystickControl(device, active, clampSpeed(pitchValue), clampSpeed(rollValue))
        }
        // The check and the set happen under the lock, so two callers cannot both start run; run
        // clears the flag in finally.
        synchronized(this) {
            if (Gimbal.instance.config.isJoystickControlAutoEndingEnabled && !endingScheduled) {
                endingScheduled = true
                executor.execute(this)
            }
        }
    }

    /**
     * Limits speed to ±255, except for protocol type 0, where out-of-range values become ±450. For
     * example, 300 gives 450 there and 255 elsewhere, and 100 passes unchanged.
     */
    private fun clampSpeed(speed: Int): Int {
        var result = speed
        device?.apply {
            val protocolType = properties?.protocolType
            if (protocolType == 0) {
                if (speed > 255) {
                    result = 450
                } else if (speed < -255) {
                    result = -450
                }
                return result
            }
        }
        if (speed > 255) {
            result = 255
        } else if (speed < -255) {
            result = -255
        }
        return result
    }

    override fun run() {
        try {
            while (true) {
                val device = this.device
                // The loop exits on a null device, a connection state other than 2, or
                // keepZeroSendingDuration elapsed since the last real command.
                if (device == null || device.gimbalConnectionState != 2
                        || System.currentTimeMillis() - lastCommandTime >= device.properties.joystickControlProperty.keepZeroSendingDuration) {
                    break
                }
                // Zero frames go out only after 110 ms without a real command. The first
                // keepSendingTimes frames pass active as given, and later ones pass false.
                if (System.currentTimeMillis() - lastCommandTime > 110) {
                    val maxSentCount = device.properties.joystickRollControlProperty.keepSendingTimes
                    if (device.properties.protocolType == 1 || device.properties.protocolType == 0) {
                        sender?.sendJoystickControl(device, sentCount < maxSentCount && active, 0,0)
                    } else {
                        defaultSender?.sendJoystickControl(device, sentCount < maxSentCount && active, 0,0)
                    }
                    // The count grows only while active, so an inactive session keeps sending with
                    // false.
                    if (active) {
                        sentCount++
                    }
                }
                // transmitFrequency is used directly as the sleep in milliseconds between checks.
                Thread.sleep(device.properties.joystickControlProperty.transmitFrequency)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            endingScheduled = false
        }
    }

    /**
     * Holds the single instance that the companion exposes.
     */
    private object SharedHolder {
        val instance = JoystickController()
    }

    companion object {
        val instance: JoystickController = SharedHolder.instance
    }
}
