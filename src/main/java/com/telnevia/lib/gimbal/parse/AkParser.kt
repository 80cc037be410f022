/*
 * AkParser turns the raw byte stream from a gimbal device into decoded frames, and turns each
 * frame into cache updates and ResponseEvents. The frame's category and data length pick the
 * decoder. Category 0 frames are unprompted status reports: key states, attitude, camera info, key
 * functions and single values. Category 1 length-114 frames are reported and answered. Category 3
 * frames acknowledge set commands, and category 4 frames carry query replies. A reply is tied to
 * the request processor's current request only when its command key matches; otherwise handlers
 * treat it as unprompted. Key trackers, joystick and shooting timestamps, and a timer that ends
 * stale actions keep state between frames.
 */
package com.telnevia.lib.gimbal.parse

import android.util.SparseArray
import cn.wandersnail.commons.util.StringUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.CameraMode
import com.telnevia.lib.gimbal.data.CustomMotorStrength
import com.telnevia.lib.gimbal.data.DeviceInfo
import com.telnevia.lib.gimbal.data.GimbalParam
import com.telnevia.lib.gimbal.data.GimbalState
import com.telnevia.lib.gimbal.data.KeyClick
import com.telnevia.lib.gimbal.data.KeyFunction
import com.telnevia.lib.gimbal.data.KeyState
import com.telnevia.lib.gimbal.data.KeyboardWifiState
import com.telnevia.lib.gimbal.data.TimelapsePhotography
import com.telnevia.lib.gimbal.data.TimelapsePhotographyVariable
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.entity.FirmwareVersion
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.BaseRequest
import com.telnevia.lib.gimbal.request.RequestSender
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils
import java.lang.reflect.Field
import java.nio.ByteBuffer
import kotlin.experimental.and
import kotlin.math.abs

internal class AkParser(
    gimbal: Gimbal,
    device: GimbalDevice,
) : DataParser(gimbal, device) {
    /**
     * The last KeyState dispatched. handleKeyState compares each new state with it by equals, so
     * an event 44 goes out only when the decoded key state changes.
     */
    private var lastKeyState: KeyState? = null
    /**
     * Time of the last key-function-5 packet, or 0 when none is active. parseResponse turns it
     * back to 0 and emits a release event once 400 ms pass without another such packet.
     */
    private var lastFunctionTime = 0L
    /**
     * Time of the latest key-function-9 packet. The auto-stop timer ends continuous shooting once
     * it is more than 300 ms old.
     */
    private var lastShootTime = 0L
    /**
     * Time of the latest joystick (key function 7) packet. The auto-stop timer calls
     * onJoystickStop once it is more than 300 ms old.
     */
    private var lastJoystickTime = 0L
    /**
     * Time the last joystick direction event was sent. handleKeyFunction uses it to throttle
     * direction events to the configured threshold.
     */
    private var lastJoystickSendTime = 0L
    /**
     * Start of the current joystick push, or 0 when idle. After 2000 ms of pushing,
     * joystickLongPress is set, and later direction events use the second configured threshold
     * instead of the first.
     */
    private var joystickStartTime = 0L
    private var joystickLongPress = false
    /**
     * Each tracker keeps the press start time and the long-press flag for one key. Its constructor
     * number is the key type reported in that key's KeyClick events.
     */
    private val recKeyTracker = ParseState(0)
    private val switchScreenTracker = ParseState(4)
    private val controlKeyTracker = ParseState(3)
    private val modeKeyTracker = ParseState(2)
    private val knobKeyTracker = ParseState(1)
    /**
     * Collects the incoming bytes into complete Frames. The callback set in init receives them.
     */
    private val packetSplitter = FrameParser(gimbal)
    /**
     * Used only to answer category 1 length-114 frames.
     */
    private val requestSender = RequestSender()
    /**
     * Its block checks the users "ContinuousShooting" and "JoystickAction". Each is added when its
     * action starts and removed when the action is ended, either here or in onJoystickStop.
     */
    private val autoStopTimer = UserTimerSet(0L, 100L) {
        // The stop event carries KeyFunction 9 with bytes 0,0. This mirrors the 1,0 start event
        // sent from handleKeyFunction.
        if (state.isContinuousShooting && System.currentTimeMillis() - lastShootTime > 300) {
            state.isContinuousShooting = false
            it.removeUser("ContinuousShooting")
            gimbal.logger.log(3, "停止连拍")
            dispatchEvent(
                null,
                ResponseEvent(device, 89, 0, KeyFunction(9, byteArrayOf(0, 0)))
            )
        }
        if (state.isJoystickPushing && System.currentTimeMillis() - lastJoystickTime > 300) {
            onJoystickStop()
        }
    }

    init {
        start2()
        // Every complete frame goes to parseResponse, and splitter errors are only logged. Nothing
        // is parsed until data reaches processData.
        packetSplitter.setSplitterCallback(object : Splitter.SplitterCallback<Frame> {
            override fun onSuccess(cmd: Frame) {
                parseResponse(cmd)
            }

            override fun onError(error: String) {
                gimbal.logger.log(6, error)
            }
        })
    }

    override fun processData(data: ByteArray) {
        // One chunk may complete no frame, one frame or several. Partial bytes stay in the
        // splitter until later chunks complete them.
        packetSplitter.feed(data)
    }

    private fun parseResponse(frame: Frame) {
        //超过400毫秒没再有该功能的数据包，那么状态恢复成0
        if (lastFunctionTime != 0L && System.currentTimeMillis() - lastFunctionTime > 400) {
            lastFunctionTime = 0
            val func = KeyFunction(5, byteArrayOf(0, 0))
            dispatchEvent(null, ResponseEvent(device, 89, 0, func))
        }
        val subType = (frame.subType.toInt() and 0xff)
        // Only subtypes 0x03 and 0xff are decoded. Frames with any other subtype are dropped
        // before request matching.
        if (subType != 0x03 && subType != 0xff) {
            return
        }
        val data = frame.payload
        var subId = -1
        // Only payloads of data length 31 or 32 carry a sub id, taken unsigned from the first
        // byte. Every other length keeps -1. The sub id goes into the command key, and for
        // category 4 the first byte is stripped.
        if (frame.dataLength == 32 || frame.dataLength == 31) {
            if (data.isNotEmpty()) {
                subId = data[0].toInt() and 0xff
            }
        }
        var task = gimbal.requestProcessor.getCurrent()
        if (task != null) {
            val key = CommandUtils.instance.formatCommandKey(frame.dataLength, subId, frame.category)
            // On a mismatch the frame is handled as if unprompted. Handlers then send their
            // generic events, and the current request is left unanswered by this frame.
            if (key != task.reqTag) {
                // 当返回数据的tag和当前执行的tag不匹配，清掉
                task = null
            }
        }
        // Any exception while decoding, such as an index out of range on a short payload, is
        // caught below. It is logged, and a matched request gets a failed response carrying the
        // error.
        try {
            val response: ResponseEvent? = when (frame.category) {
                0 -> {
                    when (frame.dataLength) {
                        22 -> {
                            handleKeyState(data, frame.rawBytes)
                            null
                        }
                        30 -> {
                            handleGimbalState(data, frame.rawBytes)
                            null
                        }
                        36 -> {
                            // Each pair stores pitch first and course second in the payload. At
                            // least 16 payload bytes are needed, and the photo counts are read
                            // only when 20 or more are present. Only points, current angles and
                            // physics angles are cached; remaining times and photo counts are not.
                            val timelapsePhotographyState = TimelapsePhotographyVariable()
                            timelapsePhotographyState.courseCurrentPoint = decodeValue(data[2], data[3])
                            timelapsePhotographyState.pitchCurrentPoint = decodeValue(data[0], data[1])
                            timelapsePhotographyState.courseCurrentAngle = decodeValue(data[6], data[7])
                            timelapsePhotographyState.pitchCurrentAngle = decodeValue(data[4], data[5])
                            timelapsePhotographyState.coursePhysicsAngle = decodeValue(data[10], data[11])
                            timelapsePhotographyState.pitchPhysicsAngle = decodeValue(data[8], data[9])
                            timelapsePhotographyState.courseRemainTime = decodeValue(data[14], data[15])
                            timelapsePhotographyState.pitchRemainTime = decodeValue(data[12], data[13])
                            if (data.size >= 20) {
                                timelapsePhotographyState.photosTaken = decodeValue(data[16], data[17])
                                timelapsePhotographyState.photosTotal = decodeValue(data[18], data[19])
                            }
                            cache.timelapsePhotographyPitchCurrentPoint = timelapsePhotographyState.pitchCurrentPoint
                            cache.timelapsePhotographyCourseCurrentPoint = timelapsePhotographyState.courseCurrentPoint
                            cache.timelapsePhotographyPitchCurrentAngle = timelapsePhotographyState.pitchCurrentAngle
                            cache.timelapsePhotographyCourseCurrentAngle = timelapsePhotographyState.courseCurrentAngle
                            cache.timelapsePhotographyPitchPhysicsAngle = timelapsePhotographyState.pitchPhysicsAngle
                            cache.timelapsePhotographyCoursePhysicsAngle = timelapsePhotographyState.coursePhysicsAngle
                            ResponseEvent(device, 46, 0, timelapsePhotographyState).setRaw(frame.rawBytes)
                        }
                        24 -> {
                            handleCameraInfo(task, data, frame.rawBytes)
                            null
                        }
                        4 -> {
                            handleKeyboardWifi(task, data, frame.rawBytes)
                            null
                        }
                        80 -> {
                            handleKeyFunction(data, frame.rawBytes)
                            null
                        }
                        // Length 60 passes the first byte as a Byte. The other single-value
                        // lengths convert it to a signed Int, so a byte of 0xFF arrives as -1.
                        60 -> ResponseEvent(device, 45, 0, data[0]).setRaw(frame.rawBytes)
                        90 -> ResponseEvent(device, 94, 0, data[0].toInt()).setRaw(frame.rawBytes)
                        97 -> ResponseEvent(device, 99, 0, data[0].toInt()).setRaw(frame.rawBytes)
                        98 -> ResponseEvent(device, 100, 0, data[0].toInt()).setRaw(frame.rawBytes)
                        79 -> {
                            // Both bytes are passed signed, in payload order.
                            val intArray = IntArray(2)
                            intArray[0] = data[0].toInt()
                            intArray[1] = data[1].toInt()
                            ResponseEvent(device, 88, 0, intArray).setRaw(frame.rawBytes)
                        }
                        93 -> {
                            val intArray = IntArray(2)
                            intArray[0] = data[0].toInt()
                            intArray[1] = data[1].toInt()
                            ResponseEvent(device, 95, 0, intArray).setRaw(frame.rawBytes)
                        }
                        64 -> {
                            handleKnobControlType(task, data, frame.rawBytes)
                            null
                        }
                        119 -> ResponseEvent(device, 105, 0, data[0].toInt()).setRaw(frame.rawBytes)
                        122 -> ResponseEvent(device, 108, 0, data[0].toInt()).setRaw(frame.rawBytes)
                        else -> null
                    }
                }
                1 -> when (frame.dataLength) {
                    114 -> {
                        // The status event goes out first. Then a reply carrying this frame's data
                        // length and one zero byte is sent back through requestSender with the
                        // value 4.
                        val status = data[0].toInt()
                        dispatchEvent(null, ResponseEvent(device, 102, 1, status).setRaw(frame.rawBytes))
                        requestSender.sendToDevice3(device, 4, frame.dataLength, *byteArrayOf(0))
                        null
                    }
                    else -> null
                }
                3 -> {
                    // A category 3 frame with no matched request is dropped. Requests 77, 78 and
                    // 79 are answered with GimbalParam(subId, 0) whatever the payload is.
                    if (task != null) {
                        val response = if (task.requestId == 77 || task.requestId == 79 || task.requestId == 78) {
                            buildResponseEvent(task, GimbalParam(subId, 0)).setRaw(frame.rawBytes)
                        } else {
                            when (frame.dataLength) {
                                // Success is true when the signed first byte equals the unsigned
                                // sub id taken from that same byte.
                                32 -> ResponseEvent(device, task.tag, task.requestId, 1, data[0].toInt() == subId)
                                    .setRaw(frame.rawBytes).setSubId(subId)
                                // Success means the first byte is zero. For length 93 it means the
                                // second byte is zero, and for length 122 the first byte travels
                                // with the response. Every other length counts as success.
                                56 -> ResponseEvent(device, task.tag, task.requestId, 1, data[0].toInt() == 0)
                                    .setRaw(frame.rawBytes)
                                93 -> {
                                    val available = data[1].toInt() == 0
                                    ResponseEvent(device, task.tag, task.requestId, 1, available).setRaw(frame.rawBytes)
                                }
                                122 -> ResponseEvent(device, task.tag, task.requestId, 1, true, data[0])
                                    .setRaw(frame.rawBytes)
                                else -> ResponseEvent(device, task.tag, task.requestId, 1, true).setRaw(frame.rawBytes)
                            }
                        }
                        dispatchEvent(task, response)
                        // Only after the device acknowledges a set command are the values in the
                        // request's extras written into the cache.
                        syncCacheFromTask(task)
                    }
                    null
                }
                4 -> {
                    // The sub id byte is dropped when present. A length-31 payload [subId, a, b]
                    // becomes [a, b], which is then decoded and cached as one number.
                    val replyData = if (subId == -1) data else data.copyOfRange(1, frame.payloadLength)
                    val payloadInt = decodeValue(*replyData)
                    // Every category 4 reply updates the cache by length and sub id before any
                    // handler runs, including replies that matched no request.
                    cache.updateCache(frame.dataLength, subId, payloadInt)
                    when (frame.dataLength) {
                        4 -> {
                            handleKeyboardWifi(task, replyData, frame.rawBytes)
                            null
                        }
                        // Length 11 always yields event 19 with an empty tag, even when a request
                        // was matched.
                        11 -> ResponseEvent(device, "", 19, 2, true, replyData).setRaw(frame.rawBytes)
                        15 -> {
                            parseFirmwareData(task, replyData, frame.rawBytes)
                            null
                        }
                        33 -> {
                            handleDeviceVersion(task, replyData, frame.rawBytes)
                            null
                        }
                        35, 37 -> {
                            handleTimelapseRange(task, frame.dataLength, replyData, frame.rawBytes)
                            null
                        }
                        62 -> {
                            handleMotorStrength(task, replyData, frame.rawBytes)
                            null
                        }
                        64 -> {
                            handleKnobControlType(task, replyData, frame.rawBytes)
                            null
                        }
                        71 -> {
                            handleCommonData(task, replyData, frame.rawBytes)
                            null
                        }
                        81 -> {
                            handleTimelapsePhotography(task, replyData, frame.rawBytes)
                            null
                        }
                        20 -> {
                            val cameraType = decodeValue(replyData[0], replyData[1])
                            cache.currentCamera = cameraType
                            if (task != null) {
                                val response = buildResponseEvent(task, cameraType).setRaw(frame.rawBytes)
                                dispatchEvent(task, response)
                            }
                            null
                        }
                        21 -> ResponseEvent(device, 39, 0).setRaw(frame.rawBytes)
                        23 -> {
                            handleKeyboardCameraIds(task, replyData, frame.rawBytes)
                            null
                        }
                        24 -> {
                            handleCameraInfo(task, replyData, frame.rawBytes)
                            null
                        }
                        38 -> {
                            val version = decodeValue(replyData[1], replyData[2])
                            // An unknown firmware type returns from parseResponse at once. Nothing
                            // is cached and nothing is dispatched.
                            val type = Firmware.parseType(replyData[0].toInt()) ?: return
                            val info = FirmwareVersion(type, version)
                            cache.setFirmwareVersion(info)
                            if (task != null) {
                                val response = buildResponseEvent(task, info).setSubId(type.value.toInt())
                                    .setRaw(frame.rawBytes)
                                dispatchEvent(task, response)
                            }
                            null
                        }
                        else -> {
                            if (task != null) {
                                val response = when (task.requestId) {
                                    // System parameter replies are cached under the request id and
                                    // sub id. Request 16 is answered from the cached camera type
                                    // and gets no response while that is null.
                                    77, 79, 78 -> {
                                        cache.setSysParam(task.requestId, subId, payloadInt)
                                        buildResponseEvent(task, GimbalParam(subId, payloadInt)).setRaw(frame.rawBytes)
                                    }
                                    16 -> cache.keyboardSupportCameraType?.let {
                                        buildResponseEvent(task, it).setRaw(frame.rawBytes)
                                    }
                                    else -> {
                                        // Length 25 is read as a Bluetooth firmware version, and
                                        // length 31 with sub id 127 as the gimbal version. Any
                                        // other length answers with the plain decoded number.
                                        val value: Any = if (frame.dataLength == 25) {
                                            FirmwareVersion(Firmware.Type.BLUETOOTH, payloadInt)
                                        } else if (frame.dataLength == 31 && subId == 127) {
                                            FirmwareVersion(Firmware.Type.GIMBAL, payloadInt)
                                        } else {
                                            payloadInt
                                        }
                                        buildResponseEvent(task, value).setRaw(frame.rawBytes)
                                    }
                                }
                                response?.let { dispatchEvent(task, it) }
                            }
                            null
                        }
                    }
                }
                else -> null
            }
            // Only unprompted events come back from the when, so they are dispatched with no
            // request attached.
            response?.let { dispatchEvent(null, it) }
        } catch (e: Exception) {
            val errorMsg = "解析异常: $e, 数据：${StringUtils.toHex(frame.rawBytes)}"
            gimbal.logger.log(6, errorMsg)
            // The failure is marked as a set reply (1) or a query reply (2) to match the request's
            // kind.
            task?.let {
                val response = ResponseEvent(
                    it.device, it.tag, it.requestId,
                    if (it.setCommand) 1 else 2, false
                ).apply {
                    error = Throwable(errorMsg, e)
                }
                dispatchEvent(null, response)
            }
        }
    }

    /**
     * Keyboards of series 7 are ignored entirely, so no key, click or zoom updates come from them.
     */
    private fun handleKeyState(data: ByteArray, rawData: ByteArray) {
        if (7 == device.properties.series) {
            return
        }
        // Key bits are active low: a key counts as pressed when its bit in byte 0 is clear. For
        // example, byte 0 = 0xDF clears only bit 0x20, so only the REC key is pressed. Joystick,
        // knob and angle values come from byte pairs 2-3 through 8-9, so at least 10 bytes are
        // needed.
        val keyState = KeyState().apply {
            isRecKeyPressed = (data[0] and 0x20).toInt() == 0
            isSwitchScreenKeyPressed = (data[0] and 0x02).toInt() == 0
            isModeKeyPressed = (data[0] and 0x02).toInt() == 0
            isControlKeyPressed = (data[0] and 0x10).toInt() == 0
            isKnobKeyPressed = (data[0] and 0x40).toInt() == 0
            joystickPitchValue = decodeValue(data[2], data[3])
            joystickCourseValue = decodeValue(data[4], data[5])
            knobSpeed = decodeValue(data[6], data[7])
            joystickAngle = decodeValue(data[8], data[9])
        }
        // Every frame updates every tracker, so click and long-press timing depends on key-state
        // frames arriving steadily.
        updateKeyClick(recKeyTracker, keyState.isRecKeyPressed)
        updateKeyClick(switchScreenTracker, keyState.isSwitchScreenKeyPressed)
        updateKeyClick(modeKeyTracker, keyState.isModeKeyPressed)
        updateKeyClick(controlKeyTracker, keyState.isControlKeyPressed)
        updateKeyClick(knobKeyTracker, keyState.isKnobKeyPressed)
        val joystickPitchValue = keyState.joystickPitchValue
        // 变焦操作, 1是放大，2是没操作，0是缩小
        var zoomDirection = 2
        // A nonzero knob speed decides on its own: positive gives 1, negative gives 2. Otherwise a
        // clear bit 0x04 gives 1. With 0x04 set and 0x08 clear the result is 2.
        if (keyState.knobSpeed != 0) {
            zoomDirection = if (keyState.knobSpeed > 0) 1 else 2
        } else if (data[0].and(0x04).toInt() != 0) {
            zoomDirection = if (data[0].and(0x08).toInt() != 0) {
                // With 0x04 and 0x08 set, bit 0x02 clear and user param 10 present, the pitch sign
                // against param 10 decides. Pitch 5 with param 0 gives 1, and pitch -5 with param
                // 0 gives 2. A zero pitch or a negative param gives 0.
                if (data[0].and(0x02).toInt() == 0 && cache.getUserParam(10) != null) {
                    //使用了pitch轴，判断pitch量
                    if (joystickPitchValue > 0 && cache.getUserParam(10) == 0) {
                        1
                    } else if (joystickPitchValue < 0 && cache.getUserParam(10)!! > 0) {
                        1
                    } else if (joystickPitchValue < 0 && cache.getUserParam(10) == 0) {
                        2
                    } else if (joystickPitchValue > 0 && cache.getUserParam(10)!! > 0) {
                        2
                    } else {
                        0
                    }
                } else {
                    0
                }
            } else {
                2
            }
        } else {
            zoomDirection = 1
        }
        updateZoomState(zoomDirection, keyState.knobSpeed)
        if (keyState != lastKeyState) {
            dispatchEvent(null, ResponseEvent(device, 44, 0, keyState).setRaw(rawData))
            lastKeyState = keyState
        }
    }

    /**
     * A timestamp of 0 means not pressed. The first pressed frame stamps the time. A key still
     * held after 1500 ms sends one long-press KeyClick. A release before that sends a short
     * KeyClick, and a release after a long press sends nothing.
     */
    private fun updateKeyClick(state: ParseState, value: Boolean) {
        if (value) {
            if (state.timestamp == 0L) {
                state.timestamp = System.currentTimeMillis()
            } else if (!state.isEnabled && System.currentTimeMillis() - state.timestamp > 1500) {
                state.isEnabled = true
                dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(state.type, true)))
            }
        } else {
            if (state.timestamp > 0 && !state.isEnabled) {
                dispatchEvent(null, ResponseEvent(device, 47, 0, KeyClick(state.type)))
            }
            state.isEnabled = false
            state.timestamp = 0
        }
    }

    /**
     * An "userParam#<n>" key with a number goes to setUserParam. Its value must be an Int, or the
     * cast throws out to parseResponse's handler after the success was already dispatched.
     */
    private fun syncCacheFromTask(task: BaseRequest) {
        task.extras.entries.forEach { entry ->
            val key = entry.key
            if (key.startsWith("userParam#")) {
                val paramId = key.replace("userParam#", "")
                val id = paramId.toIntOrNull()
                if (id != null) {
                    gimbal.logger.log(3, "更新用户参数缓存：paramId = $id, value = ${entry.value}")
                    cache.setUserParam(id, (entry.value as Int))
                }
            } else {
                //将task中所有值更新到缓存
                try {
                    // Other keys are matched by name against the cache class's own declared
                    // fields, not inherited ones. Keys with no matching field are skipped. A
                    // failed set is silently ignored.
                    val fields = cache.javaClass.declaredFields
                    fields.forEach { field: Field ->
                        field.isAccessible = true
                        if (entry.key == field.name) {
                            try {
                                gimbal.logger.log(3, "更新缓存：${field.name} = ${entry.value}")
                                field.set(cache, entry.value)
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Only lengths 35 and 37 are cached, as total points and angle ranges. The first pair is pitch
     * and the second is course. The response builder receives the second pair first.
     */
    private fun handleTimelapseRange(task: BaseRequest?, dataLength: Int, data: ByteArray, rawData: ByteArray) {
        val pointX = decodeValue(data[0], data[1])
        val pointY = decodeValue(data[2], data[3])
        when (dataLength) {
            35 -> {
                cache.timelapsePhotographyPitchTotalPoints = pointX
                cache.timelapsePhotographyCourseTotalPoints = pointY
            }
            37 -> {
                cache.timelapsePhotographyPitchAngleRange = pointX
                cache.timelapsePhotographyCourseAngleRange = pointY
            }
        }
        if (task != null) {
            val response = buildResponseEvent(task, TimelapsePhotography(pointY, pointX)).setRaw(rawData)
            dispatchEvent(task, response)
        }
    }

    private fun handleTimelapsePhotography(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        // The two pairs are passed in payload order. Nothing is cached here beyond the number the
        // caller already stored.
        val timelapsePhotography = TimelapsePhotography(decodeValue(data[0], data[1]), decodeValue(data[2], data[3]))
        if (task != null) {
            val response = buildResponseEvent(task, timelapsePhotography).setRaw(rawData)
            dispatchEvent(task, response)
        }
    }

    /**
     * Category 4 replies with no handler of their own: the value decoded from the payload (already
     * cached by the caller) answers the matched request.
     */
    private fun handleCommonData(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        if (task != null) {
            val response = buildResponseEvent(task, decodeValue(*data)).setRaw(rawData)
            dispatchEvent(task, response)
        }
    }

    private fun handleKnobControlType(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        // The value is cached whether or not a request matched. It then answers that request, or
        // goes out as event 51.
        cache.knobControlType = data[0].toInt()
        if (task != null) {
            val response = buildResponseEvent(task, data[0].toInt()).setRaw(rawData)
            dispatchEvent(task, response)
        } else {
            val response = ResponseEvent(device, 51, 0, data[0].toInt()).setRaw(rawData)
            dispatchEvent(null, response)
        }
    }

    private fun handleKeyboardCameraIds(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        if (data.isNotEmpty()) {
            val sparseArray = SparseArray<IntArray>()
            val buffer = ByteBuffer.wrap(data)
            // Records are a type byte, a count byte, then that many id bytes, read while more than
            // two bytes remain. One or two trailing bytes are ignored, and a count larger than the
            // remaining bytes makes buffer.get throw.
            while (buffer.remaining() > 2) {
                val cameraType = (buffer.get().toInt() and 0xff)
                val count = (buffer.get().toInt() and 0xff)
                val idBytes = ByteArray(count)
                buffer.get(idBytes)
                // Ids become offset plus the unsigned id byte. Record [3, 2, 0x05, 0x0A] gives
                // type 3 the ids 1005 and 1010, and type 7 would use 7000. A repeated type keeps
                // its last record.
                val offset = when (cameraType) {
                    2 -> 5000
                    3 -> 1000
                    4 -> 2000
                    5 -> 3000
                    else -> cameraType * 1000
                }
                val ids = IntArray(idBytes.size)
                for (i in idBytes.indices) {
                    ids[i] = ((idBytes[i].toInt()) and 0xff) + offset
                }
                sparseArray.put(cameraType, ids)
            }
            if (cache.keyboardSupportCameraIds == null) {
                cache.keyboardSupportCameraIds = SparseArray()
            }
            // The cache entry is replaced by the new map as a whole, not merged. An empty payload
            // leaves the cache alone and answers no request.
            cache.keyboardSupportCameraIds = sparseArray
            if (task != null) {
                val response = buildResponseEvent(task, sparseArray).setRaw(rawData)
                dispatchEvent(task, response)
            }
        }
    }

    private fun handleGimbalState(data: ByteArray, rawData: ByteArray) {
        // The low nibble of byte 0 becomes the follow mode only when the device lists it as
        // supported; otherwise it is -1. Bit 7 is the timelapse flag.
        val taskType = (data[0].toInt() and 0x0f).toByte()
        val followMode: Byte = if (device.properties.followModeProperty.supportedValues[taskType.toInt()] == null) {
            -1
        } else {
            taskType
        }
        val selfieAngle = data[7].toInt() and 0xff
        // Angles are hundredths, so a raw 1234 becomes 12.34. Byte 7 is read unsigned, so at least
        // 8 bytes are needed, and byte 9 is read only when present.
        val roll = decodeValue(data[1], data[2]) / 100f
        val pitch = decodeValue(data[3], data[4]) / 100f
        val yaw = decodeValue(data[5], data[6]) / 100f
        val isTimelapsePhotographyOpen = (data[0].toInt() ushr 7) and 0x01
        cache.timelapsePhotographyState = isTimelapsePhotographyOpen
        val gimbalState = GimbalState(followMode.toInt(), yaw, pitch, roll, selfieAngle, isTimelapsePhotographyOpen)
        if (data.size > 9) gimbalState.taskType = data[9].toInt()
        // Event 48 goes out only when the new state differs from the cached one by equals. The
        // cache is then replaced.
        if (gimbalState != cache.gimbalState) {
            val response = ResponseEvent(device, 48, 0, gimbalState).setRaw(rawData)
            dispatchEvent(null, response)
            cache.gimbalState = gimbalState
        }
    }

    private fun handleCameraInfo(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        // Byte 0 is the brand, bytes 1-2 the model and byte 3 the mode. All three are cached
        // before the request is answered or event 49 is sent.
        val type = decodeValue(data[1], data[2])
        cache.cameraBrand = data[0].toInt()
        cache.cameraModel = type
        cache.cameraMode = data[3].toInt()
        val cameraMode = CameraMode(type, data[3].toInt(), data[0].toInt())
        if (task != null) {
            val response = buildResponseEvent(task, cameraMode).setRaw(rawData)
            dispatchEvent(task, response)
        } else {
            val response = ResponseEvent(device, 49, 0, cameraMode).setRaw(rawData)
            dispatchEvent(null, response)
        }
    }

    private fun handleKeyFunction(data: ByteArray, rawData: ByteArray) {
        val keyCode = data[0].toInt() and 0xff
        when (keyCode) {
            // Code 5 only stamps the time and then falls through to the generic dispatch at the
            // end.
            5 -> lastFunctionTime = System.currentTimeMillis()
            7 -> {
                lastJoystickTime = System.currentTimeMillis()
                if (!state.isJoystickPushing) {
                    state.isJoystickPushing = true
                    autoStopTimer.addUser("JoystickAction")
                }
                // Without a communicator config the method returns with no event. The push state
                // and timer user set above are kept.
                val config = gimbal.communicator?.config() ?: return
                val time: Int
                // The threshold for this frame is chosen before the long-press flag can flip. The
                // frame that crosses 2000 ms still uses the first threshold.
                if (joystickLongPress) {
                    time = config.joystickSelectionEventThreshold[1]
                } else {
                    if (joystickStartTime == 0L) {
                        joystickStartTime = System.currentTimeMillis()
                    }
                    if (System.currentTimeMillis() - joystickStartTime > 2000) {
                        joystickLongPress = true
                    }
                    time = config.joystickSelectionEventThreshold[0]
                }
                val x = data[1]
                val y = data[2]
                if (x.toInt() == 0 && y.toInt() == 0) {
                    onJoystickStop()
                    return
                } else {
                    // A direction is sent only after the threshold time and when one axis is
                    // beyond ±40. Otherwise the frame falls through to the generic KeyFunction 7
                    // event.
                    if (System.currentTimeMillis() - lastJoystickSendTime >= time && (abs(x.toInt()) > 40 || abs(y.toInt()) > 40)) {
                        lastJoystickSendTime = System.currentTimeMillis()
                        // The larger axis wins, and ties go to y. For example, x=60 and y=-10 give
                        // 4, and x=-10 and y=-60 give 2.
                        val direction = if (abs(x.toInt()) > abs(y.toInt())) {
                            if (x > 0) 4 else 3
                        } else {
                            if (y > 0) 1 else 2
                        }
                        val sendResponse = ResponseEvent(
                            device, 89, 0,
                            KeyFunction(2147483646, byteArrayOf(direction.toByte(), 0x00))
                        )
                        dispatchEvent(null, sendResponse)
                        return
                    }
                }
            }
            9 -> {
                lastShootTime = System.currentTimeMillis()
                // Only the first shooting frame sends a start event. Later ones just refresh
                // lastShootTime and send nothing more.
                if (!state.isContinuousShooting) {
                    state.isContinuousShooting = true
                    autoStopTimer.addUser("ContinuousShooting")
                    gimbal.logger.log(3, "开始连拍")
                    val response = ResponseEvent(
                        device, 89, 0,
                        KeyFunction(keyCode, byteArrayOf(0x01.toByte(), 0x00))
                    ).setRaw(rawData)
                    dispatchEvent(null, response)
                }
                return
            }
        }
        // Reached by code 5, by joystick frames that produced no direction, and by every other
        // code. Bytes 1 and 2 pass through unchanged.
        val response = ResponseEvent(
            device, 89, 0,
            KeyFunction(keyCode, byteArrayOf(data[1], data[2]))
        ).setRaw(rawData)
        dispatchEvent(null, response)
    }

    /**
     * Called both on a zero joystick frame and from the auto-stop timer. It clears the long-press
     * state so the next push starts with the first threshold.
     */
    private fun onJoystickStop() {
        state.isJoystickPushing = false
        joystickLongPress = false
        joystickStartTime = 0L
        autoStopTimer.removeUser("JoystickAction")
        dispatchEvent(
            null,
            ResponseEvent(
                device, 89, 0,
                KeyFunction(7, byteArrayOf(0x00, 0x00))
            )
        )
    }

    private fun decodeValue(vararg value: Byte): Int {
        return CommandUtils.instance.bytesToInt(false, *value)
    }

    /**
     * Byte 0 is the index. The constructor receives bytes 1-2, then 5-6, then 3-4, in that order.
     */
    private fun handleMotorStrength(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        val strength = CustomMotorStrength(
            data[0].toInt(),
            decodeValue(data[1], data[2]),
            decodeValue(data[5], data[6]),
            decodeValue(data[3], data[4]),
        )
        if (cache.customMotorStrengths == null) {
            cache.customMotorStrengths = SparseArray()
        }
        if (task != null) {
            // A reply to a request whose sub id is -1 is stored under key -1. Other replies, and
            // unprompted notifications, are stored under the strength's own index.
            if (task.subId == -1) {
                cache.customMotorStrengths!!.put(-1, strength)
            } else {
                cache.customMotorStrengths!!.put(strength.index, strength)
            }
            val response = buildResponseEvent(task, strength).setRaw(rawData)
            dispatchEvent(task, response)
        } else {
            //缓存通知过来的电机强度
            cache.customMotorStrengths!!.put(strength.index, strength)
        }
    }

    private fun handleDeviceVersion(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        // Bytes 2-3 are cached as the gimbal firmware version. Bytes 4-9 are the product code, and
        // bytes 14 to the end are the name, both read as UTF-8. At least 14 bytes are needed.
        val version = decodeValue(data[2], data[3])
        cache.setFirmwareVersion(FirmwareVersion(Firmware.Type.GIMBAL, version))
        val productCode = String(data.copyOfRange(4, 10), Charsets.UTF_8)
        val deviceName = String(data.copyOfRange(14, data.size), Charsets.UTF_8)
        cache.deviceName = deviceName
        cache.deviceInfo = DeviceInfo(deviceName, version, productCode)
        if (task != null) {
            val response = buildResponseEvent(task, cache.deviceInfo).setRaw(rawData)
            dispatchEvent(task, response)
        }
    }

    override fun parseFirmwareData(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        if (data.isNotEmpty()) {
            // A length divisible by 3 holds records of a type byte and two version bytes. Unknown
            // types are skipped, and every known type is cached. For example, 6 bytes give two
            // cached versions.
            if (data.size % 3 == 0) {
                for (i in data.indices step 3) {
                    val t = data[i]
                    val type = Firmware.parseType(t.toInt()) ?: continue
                    val firmwareVersion = FirmwareVersion(type, decodeValue(data[i + 1], data[i + 2]))
                    cache.setFirmwareVersion(firmwareVersion)
                    if (task != null) {
                        // With several records, only the record whose type matches the cached
                        // keyboard firmware type answers the request. A single record always
                        // answers it.
                        if (data.size > 3) {
                            //AkParser的任务是键盘固件时才往上层发
                            if (cache.keyboardFirmwareType?.value?.toInt() == t.toInt()) {
                                val response = buildResponseEvent(task, firmwareVersion).setRaw(rawData)
                                dispatchEvent(task, response)
                            }
                        } else {
                            val response = buildResponseEvent(task, firmwareVersion).setRaw(rawData)
                            dispatchEvent(task, response)
                        }
                    }
                }
            } else {
                // Any other non-empty length is read as the keyboard version from the first two
                // bytes.
                val firmwareVersion = FirmwareVersion(Firmware.Type.KEYBOARD, decodeValue(data[0], data[1]))
                cache.setFirmwareVersion(firmwareVersion)
                if (task != null) {
                    val response = buildResponseEvent(task, firmwareVersion).setRaw(rawData)
                    dispatchEvent(task, response)
                }
            }
        }
    }

    private fun handleKeyboardWifi(task: BaseRequest?, data: ByteArray, rawData: ByteArray) {
        // A zero first byte gives a state with version 0 and no MAC. A nonzero first byte needs at
        // least 3 bytes, or the method returns without caching or dispatching anything. Bytes 3 to
        // the end become the MAC, which may be empty.
        val wifiState = if (data[0].toInt() == 0) {
            KeyboardWifiState(data[0].toInt(), 0)
        } else {
            if (data.size < 3) {
                return
            }
            val version = decodeValue(data[1], data[2])
            val mac = data.copyOfRange(3, data.size)
            KeyboardWifiState(data[0].toInt(), version, mac)
        }
        // A matched request is answered. Otherwise the state goes out as event 18.
        if (task != null) {
            val response = buildResponseEvent(task, wifiState).setRaw(rawData)
            dispatchEvent(task, response)
        } else {
            val response = ResponseEvent(device, 18, 0, wifiState).setRaw(rawData)
            dispatchEvent(null, response)
        }
    }
}
