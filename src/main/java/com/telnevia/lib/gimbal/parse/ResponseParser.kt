/*
 * Turns the gimbal's notification bytes into cache updates and ResponseEvents. processData feeds
 * raw fragments to an AltFrameParser, whose callback hands each complete frame to parseFrame,
 * which reads the four-byte header and routes the frame to a handler. Unsolicited frames such as
 * attitude, key state and camera mode are dispatched with no request. Replies are first matched
 * against the request the request processor currently holds, using isExpectedResponse, and are
 * then cached and dispatched with that request. Key-press timing and zoom initialisation keep
 * state across frames in this object's fields.
 */
package com.telnevia.lib.gimbal.parse

import cn.wandersnail.commons.util.StringUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.CameraMode
import com.telnevia.lib.gimbal.data.GimbalParam
import com.telnevia.lib.gimbal.data.GimbalState
import com.telnevia.lib.gimbal.data.JoystickSetting
import com.telnevia.lib.gimbal.data.KeyClick
import com.telnevia.lib.gimbal.data.KeyState
import com.telnevia.lib.gimbal.data.KeyboardWifiState
import com.telnevia.lib.gimbal.data.TimelapsePhotography
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.entity.Firmware.Type
import com.telnevia.lib.gimbal.entity.FirmwareVersion
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.DelayedQueryRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils
import java.util.Arrays

/**
 * Most handlers take the whole frame, header included, so their payload bytes start at index 5,
 * and the last two bytes are left out wherever a payload slice is taken. A few handlers receive
 * only that slice.
 */
class ResponseParser(gimbal: Gimbal, device: GimbalDevice) : DataParser(gimbal, device) {
    /**
     * Rebuilds complete frames from the fragments given to processData and reports each one
     * through the callback set in init.
     */
    private val frameSplitter = AltFrameParser(gimbal)
    /**
     * The last key state that was dispatched; a new key event goes out only when the decoded state
     * differs from it.
     */
    var lastKeyState: KeyState? = null
    /**
     * Time in milliseconds when the record key was first seen pressed; 0 means the key is not
     * being held.
     */
    var pressStartTime: Long = 0
    /**
     * Set once the long-press event has gone out for the current hold, so a hold reports its long
     * press once and no short press on release.
     */
    var longPressFired = false
    /**
     * Becomes true once updateZoomState accepts the zoom state from a status frame; until then
     * every status frame tries again.
     */
    var initialized = false

    init {
        start2()
        // The callback is wired here so that frames fed through processData reach parseFrame;
        // splitter errors are only logged.
        frameSplitter.setSplitterCallback(object : Splitter.SplitterCallback<ByteArray> {
            override fun onSuccess(cmd: ByteArray) {
                parseFrame(cmd)
            }

            override fun onError(error: String) {
                gimbal.logger.log(6, error)
            }
        })
    }

    /**
     * 重置初始化状态
     */
    fun resetInitialized() {
        // Called for header A5 5A 03 49, so the next status frame sends its zoom state through
        // updateZoomState again.
        initialized = false
    }

    /**
     * Handles A5 5A 01 11 replies. The version is an integer read from data[4] bytes starting at
     * index 5; for example, data[4] = 2 reads bytes 5 and 6.
     */
    fun parseFirmwareVersion(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, null)) {
            val value = CommandUtils.bytesToInt(false, *data.copyOfRange(5, data[4] + 5))
            // The firmware type depends on keyboardSupportCameraType, stored by an earlier
            // parseKeyboardType reply. On multi-firmware keyboards 1, 2 and 3 map to Sony,
            // Panasonic and Canon; any other case is recorded as the keyboard's own version.
            val type: Type =
                if (this.device.properties.firmwareProperty.isKeyboardMultiFirmware == true && this.cache.keyboardSupportCameraType != null) {
                    when (this.cache.keyboardSupportCameraType) {
                        1 -> Type.SONY
                        2 -> Type.PANASONIC
                        3 -> Type.CANON
                        else -> Type.KEYBOARD
                    }
                } else {
                    Type.KEYBOARD
                }
            val version = FirmwareVersion(type, value)
            this.cache.setFirmwareVersion(version)
            this.dispatchEvent(norm, buildResponseEvent(norm, version).setRaw(data))
        }
    }

    /**
     * Handles A5 5A 03 48 replies. The raw value is always cached, but only 1 to 3 also yields a
     * keyboard firmware type, looked up as value + 2 (value 2 looks up 4).
     */
    fun parseKeyboardType(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, null)) {
            val value = CommandUtils.bytesToInt(false, *data.copyOfRange(5, data[4] + 5))
            this.cache.keyboardSupportCameraType = value
            if (value == 1 || value == 2 || value == 3) {
                this.cache.keyboardFirmwareType = Firmware.parseType(value + 2)
                // Request 58 is answered with the firmware type's value; for values outside 1 to 3
                // it gets no event here.
                if (this.cache.keyboardFirmwareType != null && norm.requestId == 58) {
                    this.dispatchEvent(
                        norm,
                        buildResponseEvent(norm, this.cache.keyboardFirmwareType!!.value).setRaw(data)
                    )
                }
            }
            // Request 16 is answered with the raw value, whatever it is.
            if (norm.requestId == 16) {
                this.dispatchEvent(norm, buildResponseEvent(norm, value).setRaw(data))
            }
        }
    }

    /**
     * Handles A5 5A 03 06 replies. The parameter value is the two bytes at indices 5 and 6, and it
     * is written to the cache before the query/set split below.
     */
    fun parseSysParam(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, null)) {
            val value = CommandUtils.bytesToInt(false, data[5], data[6])
            this.cache.updateCache(norm.requestId, value)
            // A 10-byte frame carries its own parameter index at byte 7, read unsigned (0xC8 gives
            // 200); otherwise the index comes from the request's subId.
            val paramIndex =
                if (data.size == 10) data[7].toInt() and 0xff else norm.subId
            val gimbalParam: ResponseEvent
            // Queries dispatch the value. Requests 77, 78 and 79 also store it per index, and
            // request 20 wraps it as the gimbal firmware version.
            if (!norm.setCommand) {
                gimbalParam =
                    if (norm.requestId == 77 || norm.requestId == 79 || norm.requestId == 78) {
                        this.cache.setSysParam(norm.requestId, paramIndex, value)
                        buildResponseEvent(norm, GimbalParam(paramIndex, value))
                    } else if (norm.requestId == 20) {
                        buildResponseEvent(norm, FirmwareVersion(Type.GIMBAL, value))
                    } else {
                        buildResponseEvent(norm, value)
                    }
            } else if (Arrays.equals(
                    norm.pendingBytes,
                    byteArrayOf(0, data[5], data[6])
                )
            ) {
                // The echo matches pendingBytes, compared as 0 followed by bytes 5 and 6. The
                // confirmation carries the index with value 0 for requests 77 to 79, and no
                // payload otherwise.
                gimbalParam =
                    if (norm.requestId == 77 || norm.requestId == 79 || norm.requestId == 78) {
                        buildResponseEvent(norm, GimbalParam(paramIndex, 0))
                    } else {
                        buildResponseEvent(norm, null)
                    }
            } else {
                // The echo differs from the value that was sent, so nothing is dispatched,
                // although the cache was already updated above.
                return
            }
            this.dispatchEvent(norm, gimbalParam.setRaw(data))
        }
    }

    /**
     * Receives only the payload slice from parseFrame. The bytes are decoded as UTF-8, and trim
     * drops every leading and trailing char at or below a space, which includes NUL padding.
     */
    fun parseStringResponse(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, null)) {
            val value = String(data).trim { it <= ' ' }
            this.cache.updateCache(norm.requestId, value)
            this.dispatchEvent(norm, buildResponseEvent(norm, value).setRaw(data))
        }
    }

    /**
     * Handles A5 5A 03 70 replies; the sub-type in byte 5 takes part in the reply match.
     */
    fun parseTimelapse(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        val subType = data[5].toInt()
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, subType)) {
            val rawEvent: ResponseEvent
            // Protocol type 0 sends one number per sub-type, while other protocols send pitch and
            // course pairs.
            if (this.device.properties.protocolType == 0) {
                var baseType = subType
                // Reduces the sub-type to its last decimal digit, so 25 becomes 5; negative
                // sub-types are left as they are.
                while (baseType >= 10) {
                    baseType -= 10
                }
                // Sub-types ending in 0 or 2 carry one signed byte, and those ending in 5 or 6
                // carry a two-byte short read with the true flag. Any other sub-type yields 0.
                val value =
                    if (baseType == 0 || baseType == 2) data[6].toInt() else (if (baseType == 5 || baseType == 6) CommandUtils.bytesToShort(
                        true,
                        data[6],
                        data[7]
                    ).toInt() else 0)
                rawEvent = buildResponseEvent(norm, value)
            } else {
                val instance = CommandUtils
                // Sub-types 1, 2, 3, 5 and 6 store a pitch value from bytes 6–7 and a course value
                // from bytes 8–9 in the cache; other sub-types store nothing.
                when (subType) {
                    0 -> {
                        // Sub-type 0 is the photography state. It is cached and dispatched here,
                        // and the method then returns before building the pair event below.
                        this.cache.timelapsePhotographyState = data[6].toInt()
                        this.dispatchEvent(
                            norm,
                            buildResponseEvent(norm, data[6].toInt()).setRaw(data)
                        )
                    }

                    1 -> {
                        this.cache.timelapsePhotographyPitchTotalPoints =
                            (instance.bytesToInt(false, data[6], data[7]))
                        this.cache.timelapsePhotographyCourseTotalPoints =
                            (instance.bytesToInt(false, data[8], data[9]))
                    }

                    2 -> {
                        this.cache.timelapsePhotographyPitchCurrentPoint =
                            (instance.bytesToInt(false, data[6], data[7]))
                        this.cache.timelapsePhotographyCourseCurrentPoint =
                            (instance.bytesToInt(false, data[8], data[9]))
                    }

                    3 -> {
                        this.cache.timelapsePhotographyPitchCurrentAngle =
                            (instance.bytesToInt(false, data[6], data[7]))
                        this.cache.timelapsePhotographyCourseCurrentAngle =
                            (instance.bytesToInt(false, data[8], data[9]))
                    }

                    5 -> {
                        this.cache.timelapsePhotographyPitchAngleRange =
                            (instance.bytesToInt(false, data[6], data[7]))
                        this.cache.timelapsePhotographyCourseAngleRange =
                            (instance.bytesToInt(false, data[8], data[9]))
                    }

                    6 -> {
                        this.cache.timelapsePhotographyPitchPhysicsAngle =
                            (instance.bytesToInt(false, data[6], data[7]))
                        this.cache.timelapsePhotographyCoursePhysicsAngle =
                            (instance.bytesToInt(false, data[8], data[9]))
                    }
                }
                if (subType == 0) {
                    return
                }
                // The pair event reads the same bytes as signed shorts, sign-extended, passing
                // bytes 8–9 first and 6–7 second, whereas the cache writes above use bytesToInt.
                rawEvent = buildResponseEvent(
                    norm,
                    TimelapsePhotography(
                        instance.bytesToShort(false, data[8], data[9]).toInt(),
                        instance.bytesToShort(false, data[6], data[7]).toInt()
                    )
                )
            }
            this.dispatchEvent(norm, rawEvent.setRaw(data))
        }
    }

    /**
     * Handles A5 5A 04 02 frames. The state holds byte 5, a fixed 0, and the bytes from index 6 up
     * to the last two.
     */
    fun parseWifiState(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        val wifiState = KeyboardWifiState(data[5].toInt(), 0, data.copyOfRange(6, data.size - 2))
        // A matching reply is built from the request; anything else becomes an unsolicited event
        // with code 18.
        val rawEvent = if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, null)) {
            buildResponseEvent(norm, wifiState).setRaw(data)
        } else {
            ResponseEvent(this.device, 18, 0, wifiState).setRaw(data)
        }
        // The current request is passed along whenever it is a DelayedQueryRequest, matched or
        // not, and null otherwise.
        this.dispatchEvent(norm as? DelayedQueryRequest, rawEvent)
    }

    /**
     * Does no parsing itself; parsing happens in parseFrame once the splitter has a whole frame.
     */
    override fun processData(data: ByteArray) {
        // 数据通知，这里数据是不完整的，使用分包器进行分包
        frameSplitter.feed(data)
    }

    /**
     * Handles A5 5A 10 00 replies. Only sub-type 1 is used: its bytes 6 and 7 are cached and
     * dispatched as the Bluetooth firmware version, and other sub-types produce nothing.
     */
    fun parseBluetoothState(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        val subType = data[5]
        if (norm is DelayedQueryRequest && isExpectedResponse(
                norm.reqTag,
                cmdHex,
                subType.toInt()
            ) && subType.toInt() == 1
        ) {
            val value = CommandUtils.bytesToInt(false, data[6], data[7])
            val firmwareVersion = FirmwareVersion(Type.BLUETOOTH, value)
            this.cache.setFirmwareVersion(firmwareVersion)
            this.dispatchEvent(norm, buildResponseEvent(norm, firmwareVersion).setRaw(data))
        }
    }

    /**
     * 解析按键状态数据
     */
    fun parseKeyState(data: ByteArray, isKeyEvent: Boolean, rawData: ByteArray) {
        // Key bits are active-low, so a cleared bit means pressed. Series 6 swaps the mode and
        // record bits (0x20 and 0x02), and control is bit 0x10 on every series.
        val keyState = KeyState()
        val recKeyPressed: Boolean
        if (6 == device.properties.series) {
            keyState.isModeKeyPressed = (data[0].toInt() and 0x20) == 0
            recKeyPressed = (data[0].toInt() and 0x02) == 0
        } else {
            keyState.isModeKeyPressed = (data[0].toInt() and 0x02) == 0
            recKeyPressed = (data[0].toInt() and 0x20) == 0
        }
        keyState.isRecKeyPressed = recKeyPressed
        keyState.isControlKeyPressed = (data[0].toInt() and 0x10) == 0
        // 按键状态改变才上报
        if (this.lastKeyState != keyState) {
            // The comparison uses KeyState.equals, so a repeated frame with the same keys sends
            // nothing; the new state is remembered only after dispatch.
            this.dispatchEvent(null, ResponseEvent(this.device, 44, 0, keyState).setRaw(rawData))
            this.lastKeyState = keyState
        }
        // Record-key click tracking is skipped for the SPG2 model.
        if ("SPG2" != device.properties.model) {
            val currentTime = System.currentTimeMillis()
            // 处理录制键，长按事件
            if (recKeyPressed) {
                // A hold is only measured when a frame arrives. If the key is pressed at 1000 ms
                // and frames arrive at 1800 and 2600, the long press fires at 2600 because 1600
                // exceeds 1500.
                if (this.pressStartTime == 0L) {
                    this.pressStartTime = currentTime
                } else if (!this.longPressFired && currentTime - this.pressStartTime > 1500) {
                    this.longPressFired = true
                    this.dispatchEvent(
                        null,
                        ResponseEvent(this.device, 47, 0, KeyClick(0, true))
                            .setRaw(rawData)
                    )
                }
            } else {
                // 未触发长按时，松开录制键上报短按事件
                if (this.pressStartTime > 0L && !this.longPressFired) {
                    // A release before the long press fired, for example after 800 ms, reports a
                    // short click. Release then resets both fields for the next hold.
                    this.dispatchEvent(
                        null,
                        ResponseEvent(this.device, 47, 0, KeyClick(0, false))
                            .setRaw(rawData)
                    )
                }
                this.longPressFired = false
                this.pressStartTime = 0L
            }
        }
        if (isKeyEvent) {
            // 根据按键位和用户参数计算变焦状态
            var zoomSource = 2
            // Zoom source starts at 2. Bit 0x04 clear gives 1. Bits 0x04 and 0x08 both set give 0
            // unless the joystick rule below applies. Bit 0x04 set with 0x08 clear keeps 2.
            if ((data[0].toInt() and 0x04) != 0) {
                if ((data[0].toInt() and 0x08) != 0) {
                    // The rule needs a series other than 5, a model other than SPG2, and bit 0x02
                    // clear. It compares the sign of the signed short in bytes 3–4 with user
                    // parameter 10, which parseJoystickSetting stores from byte 6.
                    if (5 != device.properties.series && "SPG2" != device.properties.model && (data[0].toInt() and 0x02) == 0) {
                        val zoomValue = CommandUtils.bytesToShort(
                            false,
                            data[3],
                            data[4]
                        )
                        val zoomSpeed = this.cache.getUserParam(10)
                        // A missing parameter gives 0. Positive zoom with parameter 0, or negative
                        // zoom with a positive parameter, gives 1, and the opposite pairings give
                        // 2. Zero zoom or a negative parameter gives 0; for example, -120 with
                        // parameter 0 gives 2.
                        zoomSource = if (zoomSpeed == null) {
                            0
                        } else if ((zoomValue > 0 && zoomSpeed == 0) || (zoomValue < 0 && zoomSpeed > 0)) {
                            1
                        } else if ((zoomValue < 0 && zoomSpeed == 0) || (zoomValue > 0 && zoomSpeed > 0)) {
                            2
                        } else {
                            0
                        }
                    } else {
                        zoomSource = 0
                    }
                }
            } else {
                zoomSource = 1
            }
            // Short key frames report the source with level -1. parseStatusFrame passes a 5-byte
            // slice with isKeyEvent false, so its slice reaches neither this call nor the block
            // below.
            if (data.size < 7) {
                updateZoomState(zoomSource, -1)
            }
        }
        if (data.size >= 7) {
            // In Kotlin the infix and binds tighter than ==, so this tests the high nibble; byte
            // 0x1A sends source 10 with the level from byte 6.
            if (data[5].toInt() and 0xf0 == 0x10) {
                updateZoomState(data[5].toInt() and 0x0f, data[6].toInt())
            }
        }
    }

    /**
     * Expects the payload slice: the axis in the low nibble of byte 0, then roll, course and pitch
     * as two-byte values in hundredths (4500 becomes 45.0). Byte 7, when present, is an unsigned
     * control type. Slices shorter than 7 bytes are ignored.
     */
    fun parseGimbalState(data: ByteArray, rawData: ByteArray) {
        if (data.size >= 7) {
            var axis = data[0].toInt() and 0x0F
            // Axis values above 3 become -1 before CommandUtils.resolveAxisIndex maps them for
            // this device.
            if (axis > 3) axis = -1
            var controlType = -1
            if (data.size > 7) controlType = data[7].toInt() and 0xff
            val resolveAxisIndex =
                CommandUtils.resolveAxisIndex(
                    this.device,
                    axis
                )
            val roll = CommandUtils.bytesToInt(
                false,
                data[1],
                data[2]
            ) / 100.0f
            val course = CommandUtils.bytesToInt(
                false,
                data[3],
                data[4]
            ) / 100.0f
            val pitch = CommandUtils.bytesToInt(
                false,
                data[5],
                data[6]
            ) / 100.0f
            val gimbalState = GimbalState(resolveAxisIndex, pitch, course, roll, controlType)
            // Only a changed attitude is dispatched, and the cache is updated after dispatch so
            // the next frame is compared against it.
            if (gimbalState != this.cache.gimbalState) {
                this.dispatchEvent(
                    null,
                    ResponseEvent(this.device, 48, 0, gimbalState).setRaw(rawData)
                )
                this.cache.gimbalState = gimbalState
            }
        }
    }

    /**
     * Callers pass the request's tag first and the reply header second. The when maps the request
     * tag to the reply header it expects, and the result is compared with the header after
     * CommandUtils.appendHexByte adds the sub-type, if any.
     */
    fun isExpectedResponse(received: String, expected: String, subType: Int?): Boolean {
        // 把请求标识转换为对应的应答标识后再比较
        val reqType = when {
            CommandUtils.appendHexByte("A5 5A 00 40", 7) == received || CommandUtils.appendHexByte(
                "A5 5A 00 40",
                6
            ) == received -> CommandUtils.appendHexByte("A5 5A 03 40", 6)

            // substring(11) skips the 11-character text of four hex bytes and their spaces, so
            // whatever the request tag had after its header is carried over to the reply header.
            received.startsWith("A5 5A 02 0D") || received.startsWith("A5 5A 02 0E") ->
                "A5 5A 03 0E" + received.substring(11)

            // Every listed parameter read or write tag expects the plain A5 5A 03 06 reply.
            received.startsWith("A5 5A 00 06") || received.startsWith("A5 5A 00 08")
                    || received.startsWith("A5 5A 02 08") || received.startsWith("A5 5A 01 08")
                    || received.startsWith("A5 5A 00 06") || received.startsWith("A5 5A 02 06")
                    || received.startsWith("A5 5A 01 06") -> CommandUtils.appendHexByte("A5 5A 03 06", null)

            CommandUtils.appendHexByte("A5 5A 03 47", 0) == received -> CommandUtils.appendHexByte(
                "A5 5A 03 48",
                null
            )

            CommandUtils.appendHexByte("55 AA 01 10", 31) == received -> CommandUtils.appendHexByte(
                "A5 5A 01 11",
                null
            )

            CommandUtils.appendHexByte("A5 5A 00 12", null) == received -> CommandUtils.appendHexByte(
                "A5 5A 03 12",
                null
            )

            // Timelapse replies keep the request's trailing bytes on protocols other than 0;
            // protocol 0 appends the sub-type from the reply instead.
            received.startsWith("A5 5A 02 70") || received.startsWith("A5 5A 00 70") ->
                if (device.properties.protocolType != 0) {
                    "A5 5A 03 70" + received.substring(11)
                } else {
                    CommandUtils.appendHexByte("A5 5A 03 70", subType)
                }

            CommandUtils.appendHexByte("A5 5A 04 01", 255) == received -> CommandUtils.appendHexByte(
                "A5 5A 04 02",
                null
            )

            "A5 5A 04 03" == received -> CommandUtils.appendHexByte("A5 5A 04 04", null)
            CommandUtils.appendHexByte("55 AA 05 02", 15) == received -> CommandUtils.appendHexByte(
                "55 AA 05 03",
                subType
            )

            CommandUtils.appendHexByte("A5 5A 10 01", 0) == received -> CommandUtils.appendHexByte(
                "A5 5A 10 01",
                subType
            )

            CommandUtils.appendHexByte("A5 5A 10 00", 0) == received -> CommandUtils.appendHexByte(
                "A5 5A 10 00",
                subType
            )

            CommandUtils.appendHexByte("A5 5A 03 55", null) == received -> CommandUtils.appendHexByte(
                "A5 5A 03 56",
                null
            )

            else -> received
        }

        // Tags with no mapping pass through unchanged, so such requests match only when their tag
        // already equals the expected header with its sub-type appended.
        return reqType == CommandUtils.appendHexByte(expected, subType)
    }

    /**
     * Handles A5 5A 03 56 frames. The payload goes to parseFirmwareData with the current request
     * when it matches and with null otherwise, so unmatched frames are still parsed.
     */
    fun parseRawData(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, null)) {
            this.parseFirmwareData(norm, data.copyOfRange(5, data.size - 2), data)
        } else {
            this.parseFirmwareData(null, data.copyOfRange(5, data.size - 2), data)
        }
    }

    /**
     * Handles A5 5A 10 01 replies; only sub-type 1 acknowledges the request, with no payload.
     */
    fun parseBluetoothFlag(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        val subType = data[5]
        if (norm is DelayedQueryRequest && isExpectedResponse(
                norm.reqTag,
                cmdHex,
                subType.toInt()
            ) && subType.toInt() == 1
        ) {
            this.dispatchEvent(norm, buildResponseEvent(norm, null).setRaw(data))
        }
    }

    fun parseFrame(data: ByteArray) {
        try {
            // The header is the first four bytes as spaced hex text, such as A5 5A 03 10; trim
            // removes any padding around it.
            val cmd = StringUtils.toHex(
                byteArrayOf(
                    data[0],
                    data[1],
                    data[2],
                    data[3]
                )
            ).trim { it <= ' ' }
            val rawEvent: ResponseEvent
            // Branches that return hand the frame to a handler that does its own dispatch.
            // Branches that set rawEvent fall through to a single dispatch with no request.
            if (cmd == "A5 5A 03 99") {
                this.parseStatusFrame(data)
                return
            } else if (cmd == "A5 5A 03 10") {
                // 姿态角
                this.parseGimbalState(data.copyOfRange(5, data.size - 2), data)
                return
            } else if (cmd == "A5 5A 00 10") {
                this.parseKeyState(data.copyOfRange(5, data.size - 2), true, data)
                return
            } else if (cmd == "A5 5A 06 01") {
                // Camera type and mode are cached before the event is dispatched.
                this.cache.cameraType = data[5].toInt()
                this.cache.cameraMode = data[6].toInt()
                rawEvent =
                    ResponseEvent(this.device, 49, 0, CameraMode(data[5].toInt(), data[6].toInt())).setRaw(data)
            } else if (cmd == "A5 5A 03 0E") {
                this.parseCacheValue(cmd, data)
                return
            } else if (cmd == "A5 5A 03 40") {
                this.parseJoystickSetting(cmd, data)
                return
            } else if (cmd == "A5 5A 03 06") {
                this.parseSysParam(cmd, data)
                return
            } else if (cmd == "A5 5A 03 45") {
                rawEvent = ResponseEvent(this.device, 47, 0, KeyClick(4, false))
                    .setRaw(data)
            } else if (cmd == "A5 5A 03 46") {
                rawEvent = ResponseEvent(this.device, 47, 0, KeyClick(1, false))
                    .setRaw(data)
            } else if (cmd == "A5 5A 03 48") {
                this.parseKeyboardType(cmd, data)
                return
            } else if (cmd == "A5 5A 01 11") {
                this.parseFirmwareVersion(cmd, data)
                return
            } else if (cmd == "A5 5A 03 12") {
                this.parseStringResponse(
                    cmd,
                    data.copyOfRange(5, data.size - 2)
                )
                return
            } else if (cmd == "A5 5A 03 70") {
                this.parseTimelapse(cmd, data)
                return
            } else if (cmd == "A5 5A 04 02") {
                this.parseWifiState(cmd, data)
                return
            } else if (cmd == "A5 5A 04 04") {
                rawEvent = ResponseEvent(
                    this.device,
                    null,
                    19,
                    2,
                    true,
                    data.copyOfRange(5, data.size - 2)
                ).setRaw(data)
            } else if (cmd == "A5 5A 05 01") {
                // Byte 5 of A5 5A 05 01 selects a click or other event; codes other than 31, 47,
                // 63 and 79 are ignored.
                rawEvent = when (data[5].toInt()) {
                    31 -> ResponseEvent(
                        this.device,
                        47,
                        0,
                        KeyClick(0, false)
                    ).setRaw(data)

                    47 -> ResponseEvent(this.device, 39, 0).setRaw(data)

                    63 -> ResponseEvent(
                        this.device,
                        47,
                        0,
                        KeyClick(0, true)
                    ).setRaw(data)

                    79 -> ResponseEvent(
                        this.device,
                        47,
                        0,
                        KeyClick(4, false)
                    ).setRaw(data)

                    else -> return
                }
            } else if (cmd == "A5 5A 03 49") {
                this.resetInitialized()
                return
            } else if (cmd == "A5 5A 04 06") {
                // Only a zero in byte 5 produces event 36.
                if (data[5].toInt() != 0) return
                rawEvent = ResponseEvent(this.device, 36, 0).setRaw(data)
            } else if (cmd == "A5 5A 10 00") {
                this.parseBluetoothState(cmd, data)
                return
            } else if (cmd == "A5 5A 11 04") {
                this.parseSimpleValue(cmd, data)
                return
            } else if (cmd == "A5 5A 10 01") {
                this.parseBluetoothFlag(cmd, data)
                return
            } else if (cmd == "55 AA 05 03") {
                parseSimpleAck(cmd, data)
                return
            } else if (cmd == "A5 5A 11 01") {
                rawEvent = ResponseEvent(this.device, 74, 0, data[5]).setRaw(data)
            } else if (cmd == "A5 5A 11 03") {
                rawEvent = ResponseEvent(this.device, 75, 0, data[5]).setRaw(data)
            } else if (cmd == "A5 5A 11 02") {
                rawEvent = ResponseEvent(this.device, 76, 0, data[5]).setRaw(data)
            } else {
                // Unrecognised headers are dropped, except A5 5A 03 56.
                if (cmd == "A5 5A 03 56") {
                    this.parseRawData(
                        cmd,
                        data
                    )
                }
                return
            }
            this.dispatchEvent(null, rawEvent)
        } catch (e: Exception) {
            // Any exception, such as an index out of range on a short frame, is logged at level 6
            // with the frame's hex dump instead of escaping into the splitter callback.
            this.gimbal.logger.log(
                6,
                "解析异常: " + e + ", 数据：" + StringUtils.toHex(
                    data
                ), e
            )
        }
    }

    /**
     * Handles A5 5A 03 0E replies: the sub-type is in byte 5, and a signed short in bytes 7–8 is
     * cached before the query/set split.
     */
    fun parseCacheValue(cmdHex: String, data: ByteArray) {
        val value = CommandUtils.bytesToShort(
            false,
            *data.copyOfRange(7, 9)
        )
        val norm = this.gimbal.requestProcessor.getCurrent()
        val rawEvent: ResponseEvent
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, data[5].toInt())) {
            this.cache.updateCache(norm.requestId, value.toInt())
            if (!norm.setCommand) {
                rawEvent = buildResponseEvent(norm, value)
            } else {
                // A set command is confirmed only when bytes 7–8 equal its pendingBytes; otherwise
                // nothing is dispatched.
                if (!Arrays.equals(
                        norm.pendingBytes,
                        data.copyOfRange(7, 9)
                    )
                ) {
                    return
                }
                rawEvent = buildResponseEvent(norm, null)
            }
            this.dispatchEvent(norm, rawEvent.setRaw(data))
        }
    }

    /**
     * Status frames hold a key section at bytes 5–9 and an attitude section at bytes 10–17.
     * Attitude is parsed first, then keys.
     */
    fun parseStatusFrame(data: ByteArray) {
        this.parseGimbalState(data.copyOfRange(10, 18), data)
        this.parseKeyState(data.copyOfRange(5, 10), false, data)
        // Zoom from bytes 6 and 7, the key section's second and third bytes, is applied until
        // updateZoomState returns true, and again after resetInitialized.
        if (!this.initialized) {
            this.initialized =
                this.updateZoomState(
                    data[6].toInt() and 0x0f,
                    data[7].toInt()
                )
        }
    }

    /**
     * Handles A5 5A 11 04 replies; the payload is the single byte at index 5.
     */
    fun parseSimpleValue(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        if (norm is DelayedQueryRequest && isExpectedResponse(norm.reqTag, cmdHex, null)) {
            this.dispatchEvent(norm, buildResponseEvent(norm, data[5]).setRaw(data))
        }
    }

    /**
     * Handles A5 5A 03 40 replies with the sub-type in byte 5. Bytes 6–9 are written to user
     * parameters 10–13 before the query/set split, so parseKeyState uses byte 6 as the zoom rule's
     * parameter.
     */
    fun parseJoystickSetting(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        val subType = data[5]
        val rawEvent: ResponseEvent
        if (norm is DelayedQueryRequest && isExpectedResponse(
                norm.reqTag,
                cmdHex,
                subType.toInt()
            )
        ) {
            this.cache.setUserParam(10, data[6].toInt())
            this.cache.setUserParam(11, data[7].toInt())
            this.cache.setUserParam(12, data[8].toInt())
            this.cache.setUserParam(13, data[9].toInt())
            if (!norm.setCommand) {
                // JoystickSetting takes the bytes in the order 7, 9, 6, 8.
                rawEvent =
                    buildResponseEvent(
                        norm,
                        JoystickSetting(
                            data[7].toInt(),
                            data[9].toInt(),
                            data[6].toInt(),
                            data[8].toInt()
                        )
                    )
            } else {
                // A set is confirmed only when all four bytes equal pendingBytes; any difference
                // returns without an event, though the user parameters were already written.
                if (!Arrays.equals(
                        norm.pendingBytes,
                        byteArrayOf(data[6], data[7], data[8], data[9])
                    )
                ) {
                    return
                }
                rawEvent = buildResponseEvent(norm, null)
            }
            this.dispatchEvent(norm, rawEvent.setRaw(data))
        }
    }

    /**
     * Handles 55 AA 05 03 replies; a tag and sub-type match acknowledges the request with no
     * payload.
     */
    fun parseSimpleAck(cmdHex: String, data: ByteArray) {
        val norm = this.gimbal.requestProcessor.getCurrent()
        if (norm is DelayedQueryRequest && isExpectedResponse(
                norm.reqTag,
                cmdHex,
                data[5].toInt()
            )
        ) {
            this.dispatchEvent(norm, buildResponseEvent(norm, null).setRaw(data))
        }
    }
}
