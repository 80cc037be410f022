/*
 * Turns numeric parameter ids into gimbal command frames, reading with requestGet and writing with
 * requestSet. For each paramId, and for many ids also by the device's protocolType, model or
 * firmware, it picks a command prefix string and a parameter id or payload. Both methods first
 * require a non-null device with gimbalConnectionState 2; otherwise they report a not-connected
 * error. Unsupported ids and wrongly typed values go to the error helpers with a flag that is
 * false for reads and true for writes. All frames go out through the shared commandSender, except
 * the paramId 19 read, which writes straight through Gimbal's writerHolder.
 */
package com.telnevia.lib.gimbal.request.params

import android.content.Context
import cn.wandersnail.commons.util.MathUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.CameraMode
import com.telnevia.lib.gimbal.data.JoystickSetting
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils

internal class ParamSetRequester(context: Context, device: GimbalDevice?, builder: GeneralParamsRequesterBuilder): GeneralParamsRequesterBase(context, device, builder) {
    /**
     * Exposed to Java as a plain field with no getter. Each requester owns one CommandSender, and
     * every send in this class goes through it except the paramId 19 read.
     */
    @JvmField
    val commandSender = CommandSender()

    override fun requestGet(tag: String?, paramId: Int, reserve: Int, defValue: Any, resendWhenTimeout: Boolean, reserve2: Int, trySends: Int) {
        // Copies the property into a local so the null check smart-casts and the rest of the call
        // uses one device object.
        val device = device
        if (device == null || device.gimbalConnectionState != 2) { //检查设备连接状态
            sendNotConnectedError(tag, paramId, false)
            return
        }
        var getParamId: Int
        var cmd: String
        when (paramId) {
            in 1..15, 27, 52, 81, 96, 97, 98 -> {
                // On protocolType 1 the whole group maps through toCommandId onto one command.
                // Other protocol types use the table below, which covers only 1–3 and 8–15. So on
                // those devices 4–7, 27, 52, 81 and 96–98 end in the unsupported error.
                if (device.properties.protocolType == 1) {
                    getParamId = toCommandId(paramId)
                    cmd = "A5 5A 02 0E"
                } else {
                    when (paramId) {
                        1 -> {
                            // Ids 1, 2 and 3 all read get id 27. Only the third byte of the
                            // command differs (02, 01, 00), and requestSet writes these ids with
                            // the same third byte.
                            getParamId = 27
                            cmd = "A5 5A 02 06"
                        }
                        2 -> {
                            getParamId = 27
                            cmd = "A5 5A 01 06"
                        }
                        3 -> {
                            getParamId = 27
                            cmd = "A5 5A 00 06"
                        }
                        8 -> {
                            // Ids 8–15 reuse get ids 113, 114 and 116 across the three command
                            // variants. For example, paramId 13 reads id 114 with "A5 5A 01 06".
                            getParamId = 113
                            cmd = "A5 5A 02 06"
                        }
                        9 -> {
                            getParamId = 114
                            cmd = "A5 5A 02 06"
                        }
                        10 -> {
                            getParamId = 113
                            cmd = "A5 5A 00 06"
                        }
                        11 -> {
                            getParamId = 114
                            cmd = "A5 5A 00 06"
                        }
                        12 -> {
                            getParamId = 113
                            cmd = "A5 5A 01 06"
                        }
                        13 -> {
                            getParamId = 114
                            cmd = "A5 5A 01 06"
                        }
                        14 -> {
                            getParamId = 116
                            cmd = "A5 5A 02 06"
                        }
                        15 -> {
                            getParamId = 116
                            cmd = "A5 5A 00 06"
                        }
                        else -> {
                            sendUnsupportedError(tag, paramId, false)
                            return
                        }
                    }
                }
            }
            16, 58 -> {
                getParamId = 0
                cmd = "A5 5A 03 47"
            }
            17 -> {
                cmd = "A5 5A 00 12"
                // A read with no parameter id: sendEmptyCommand gets only the command string.
                commandSender.sendEmptyCommand(resendWhenTimeout, reserve2, device, tag, paramId, cmd)
                return
            }
            18 -> {
                getParamId = 255
                cmd = "A5 5A 04 01"
            }
            19 -> {
                if (defValue is Number) {
                    cmd = "A5 5A 04 03"
                    // When the model is exactly "G6", the payload is a fixed 0xFF value converted
                    // by MathUtils, and defValue is ignored. For any other model, defValue is
                    // converted with toBytes.
                    val bytes = if ("G6".equals(device.properties.model)) MathUtils.numberToBytes(false, 0xFF, 1) else toBytes(defValue)
                    val payload = commandSender.buildPayload(null, *bytes)
                    val frameBytes = commandSender.buildFrameFromCommand(cmd, *payload)
                    // The frame is written directly, not through commandSender, so no resend or
                    // response handling from commandSender applies. If writerHolder is null,
                    // nothing is written and no error is reported.
                    Gimbal.instance.writerHolder?.write(CommandUtils.instance.appendHexByte(cmd, null), device, *frameBytes)
                } else {
                    sendFormatError(tag, paramId, false)
                }
                return
            }
            20 -> {
                getParamId = 127
                cmd = "A5 5A 00 06"
            }
            21 -> {
                val cache = Gimbal.instance.getRealCache(device)
                // For keyboard multi-firmware devices whose cache has no keyboardSupportCameraType
                // yet, the same query as paramId 16/58 ("A5 5A 03 47" with 0) is sent first. One
                // call then issues two requests.
                if (device.properties.firmwareProperty.isKeyboardMultiFirmware && cache.keyboardSupportCameraType == null) {
                    commandSender.sendCommandWithValue(resendWhenTimeout, reserve2, device, tag, paramId, "A5 5A 03 47", 0)
                }
                getParamId = 0x1F
                cmd = "55 AA 01 10"
            }
            25 -> {
                getParamId = 102
                cmd = "A5 5A 02 06"
            }
            26 -> {
                getParamId = 7
                cmd = "A5 5A 00 06"
            }
            28 -> {
                if (device.properties.protocolType == 0) {
                    getParamId = 6
                    cmd = "A5 5A 00 40"
                } else {
                    sendUnsupportedError(tag, paramId, false)
                    return
                }
            }
            29 -> {
                getParamId = 0
                // paramId 29 reads id 0 from the "02" variant on protocolType 1 and from the "00"
                // variant otherwise.
                cmd = if (device.properties.protocolType == 1) "A5 5A 02 70" else "A5 5A 00 70"
            }
            30 -> {
                getParamId = 1
                cmd = "A5 5A 02 70"
            }
            31, 69 -> {
                getParamId = 2
                cmd = "A5 5A 02 70"
            }
            32 -> {
                getParamId = 3
                cmd = "A5 5A 02 70"
            }
            33, 71 -> {
                getParamId = 5
                cmd = "A5 5A 02 70"
            }
            34, 73 -> {
                getParamId = 6
                cmd = "A5 5A 02 70"
            }
            35 -> {
                getParamId = 0
                cmd = "A5 5A 10 00"
            }
            61 -> {
                getParamId = 18
                cmd = "A5 5A 02 0E"
            }
            68 -> {
                // Ids 68, 70 and 72 read the same get ids as 31/69, 33/71 and 34/73 (2, 5, 6), but
                // from the "A5 5A 00 70" variant instead of "A5 5A 02 70".
                getParamId = 2
                cmd = "A5 5A 00 70"
            }
            70 -> {
                getParamId = 5
                cmd = "A5 5A 00 70"
            }
            72 -> {
                getParamId = 6
                cmd = "A5 5A 00 70"
            }
            80 -> {
                commandSender.sendEmptyCommand(resendWhenTimeout, reserve2, device, tag, paramId, "A5 5A 03 55")
                return
            }
            else -> {
                sendUnsupportedError(tag, paramId, false)
                return
            }
        }
        // Common exit for every branch that did not return: the chosen get id is sent as the
        // single value of cmd.
        commandSender.sendCommandWithValue(resendWhenTimeout, reserve2, device, tag, paramId, cmd, getParamId)
    }

    /**
     * Checks that value has the type each paramId expects, builds the bytes, and sends them. Calls
     * that take resendWhenTimeout and reserveInt carry a get id or a get frame alongside the set.
     * Calls that take noResponseCmdSendTimes are the ones usually followed by notifyNoResponse.
     */
    override fun requestSet(tag: String?, paramId: Int, setParamId: Int, value: Any, resendWhenTimeout: Boolean, reserveInt: Int, noResponseCmdSendTimes: Int) {
        val device = device
        if (device == null || device.gimbalConnectionState != 2) { //检查设备连接状态
            sendNotConnectedError(tag, paramId, true)
            return
        }
        when (paramId) {
            // The joystick setting can be written only on protocolType 0, which matches the
            // requestGet branch for 28.
            28 -> if(device.properties.protocolType == 0) {
                if (value is JoystickSetting) {
                    val settingValue = value
                    // Byte order is pitchReverse, courseReverse, pitchSpeed, courseSpeed. Each is
                    // cut to a byte by toByte, so for example 200 goes out as the byte 0xC8 (-56
                    // signed).
                    val settingBytes = byteArrayOf(settingValue.pitchReverse.toByte(), settingValue.courseReverse.toByte(), settingValue.pitchSpeed.toByte(), settingValue.courseSpeed.toByte())
                    val payload = commandSender.buildPayload(0x07, *settingBytes)
                    val frameBytes = commandSender.buildFrameFromCommand("A5 5A 00 40", *payload)
                    // The set frame puts 0x07 in front of the four bytes. A get frame with only
                    // 0x06, the same id requestGet uses for 28, is built and passed along with the
                    // set and get command ids.
                    commandSender.sendRequestWithGet(resendWhenTimeout, reserveInt, device, tag,
                            CommandUtils.instance.appendHexByte("A5 5A 00 40", 7), CommandUtils.instance.appendHexByte("A5 5A 00 40", 6),
                            paramId, 0, settingBytes, frameBytes,
                            commandSender.buildFrameFromCommand(CommandUtils.instance.mapCmdPrefix("A5 5A 00 40"), *commandSender.buildPayload(0x06)));
                } else {
                    sendFormatError(tag, paramId, true)
                }
            } else {
                sendUnsupportedError(tag, paramId, true)
            }
            37 -> {
                if (value is String) {
                    // Kotlin's toByteArray encodes with UTF-8, so non-ASCII text takes more than
                    // one byte per character.
                    val valueBytes = value.toByteArray()
                    commandSender.sendCommandWithValueAndData(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 10 01", 0, *valueBytes)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            // The value is not read: paramId 38 always sends id 15 with no extra data.
            38 -> commandSender.sendCommandWithValueAndData(resendWhenTimeout, reserveInt, device, tag, paramId, "55 AA 05 02", 15)
            49 -> if (value is CameraMode) {
                val modeValue = value
                // Two bytes, model then mode, are sent once with send, not with sendRepeatedly.
                val settingBytes2 = byteArrayOf(modeValue.model.toByte(), modeValue.mode.toByte())
                commandSender.send(device, "A5 5A 06 02", null, *settingBytes2)
                notifyNoResponse(tag, paramId)
            } else {
                sendFormatError(tag, paramId, true)
            }
            52 -> if (device.properties.protocolType == 1) {
                if (value is Number) {
                    // Same toCommandId mapping as the protocol-1 group below, but sent with
                    // sendRepeatedly and no get.
                    val cmd = toCommandId(paramId)
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 0D", cmd, *toBytes(value))
                } else {
                    sendFormatError(tag, paramId, true)
                }
            } else {
                sendUnsupportedError(tag, paramId, true)
            }
            54 -> {
                if (value is Number) {
                    var cameraPowerValue: Number = value
                    val firmwareVersion = device.getFirmwareVersion(Firmware.Type.GIMBAL)
                    val firmwareVersionCode = firmwareVersion?.versionCode() ?: 0
                    // Values 2 and 3 are swapped unless the device is a "G6 Plus" with gimbal
                    // firmware versionCode 1026 or higher. For example, 3 becomes 2 on a "G6",
                    // while a "G6 Plus" on versionCode 1030 sends 3. A missing firmware version
                    // counts as 0, so the swap applies.
                    if ("G6 Plus" != device.properties.model || firmwareVersionCode < 1026) {
                        if (value == 3) {
                            cameraPowerValue = 2
                        } else if (value == 2) {
                            cameraPowerValue = 3
                        }
                    }
                    // Ids 54 and 55 use the same command, with id 4 and id 5. protocolType 1
                    // selects the "02" variant, and every other type selects "00".
                    if (device.properties.protocolType == 1) {
                        commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 40", 4, cameraPowerValue.toByte())
                    } else {
                        commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 40", 4, cameraPowerValue.toByte())
                    }
                    notifyNoResponse(tag, paramId)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            55 -> {
                if (value is Number) {
                    if (device.properties.protocolType == 1) {
                        commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 40", 5, value.toByte())
                    } else {
                        commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 40", 5, value.toByte())
                    }
                    notifyNoResponse(tag, paramId)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            56 -> {
                if(device.properties.protocolType == 1) {
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 0F", null);
                } else {
                    // On protocol types other than 1, the same two fixed bytes go to all three
                    // third-byte variants, in the order 00, 02, 01. Unlike most writes here, 56
                    // does not call notifyNoResponse.
                    val cmdBytes: ByteArray = byteArrayOf(0xB5.toByte(), 0x62.toByte());
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 43", null, *cmdBytes);
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 43", null, *cmdBytes);
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 01 43", null, *cmdBytes);
                }
            }
            59 -> {
                if (value is ByteArray) {
                    // The byte array is forwarded unchanged, with no length check.
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 04 04", null, *value)
                    notifyNoResponse(tag, paramId)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            60 -> {
                if (value is String) {
                    val valueBytes = value.toByteArray()
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 04 05", null, *valueBytes)
                    notifyNoResponse(tag, paramId)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            61 -> {
                if (value is Number) {
                    val numberToBytes = toBytes(value)
                    // Pairs with the requestGet branch for 61: the read uses "A5 5A 02 0E" with id
                    // 18, and the write uses "A5 5A 02 0D" with the same id.
                    commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 02 0D", 18, *numberToBytes)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            84 -> {
                // Same command without a value, sent to the 00, 01 and 02 variants.
                commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 05", null)
                commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 01 05", null)
                commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 05", null)
            }
            85 -> {
                commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "55 AA 05 04", 15)
                notifyNoResponse(tag, paramId)
            }
            86 -> {
                if (value is Number) {
                    commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 10 02", null, value.toByte())
                    notifyNoResponse(tag, paramId)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            87 -> {
                // Same command as 86, with the value fixed at 1.
                commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 10 02", null, *byteArrayOf(0x01))
                notifyNoResponse(tag, paramId)
            }
            in 1..15, 27, 81, 96, 97, 98 -> if (device.properties.protocolType == 1) {
                if (value is Number) {
                    val cmd = toCommandId(paramId)
                    val numberToBytes = toBytes(value)
                    commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 02 0D", cmd, *numberToBytes)
                } else {
                    sendFormatError(tag, paramId, true)
                }
            } else {
                if(value is Number) {
                    val valueBytes = toBytes(value)
                    // Mirrors the requestGet table. The set command ends in 08 instead of 06 and
                    // carries 0x00 plus the first two bytes of toBytes(value). It is followed by
                    // an 05 command with the same third byte. Example: paramId 9 reads id 114 with
                    // "A5 5A 02 06", and writes id 114 with "A5 5A 02 08" then "A5 5A 02 05".
                    when(paramId) {
                        1 -> {
                            // valueBytes is indexed at 0 and 1, so toBytes must return at least
                            // two bytes or an IndexOutOfBoundsException is thrown.
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 02 08", 27, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 05", null)
                        }
                        2 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 01 08", 27, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 01 05", null)
                        }
                        3 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 00 08", 27, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 05", null)
                        }
                        8 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 02 08", 113, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 05", null)
                        }
                        9 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 02 08", 114, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 05", null)
                        }
                        10 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 00 08", 113, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 05", null)
                        }
                        11 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 00 08", 114, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 05", null)
                        }
                        12 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 01 08", 113, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 01 05", null)
                        }
                        13 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 01 08", 114, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 01 05", null)
                        }
                        14 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 02 08", 116, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 02 05", null)
                        }
                        15 -> {
                            commandSender.sendCommandWithGetDefault(resendWhenTimeout, reserveInt, device, tag, paramId, "A5 5A 00 08", 116, 0x00.toByte(), valueBytes[0], valueBytes[1])
                            commandSender.sendRepeatedly(noResponseCmdSendTimes, device, "A5 5A 00 05", null)
                        }

                        else -> {
                            // Reached on protocol types other than 1 for 4–7, 27, 81 and 96–98,
                            // which have no entry in this table.
                            sendUnsupportedError(tag, paramId, true)
                        }
                    }
                } else {
                    sendFormatError(tag, paramId, true)
                }
            }
            else -> sendUnsupportedError(tag, paramId, true)
        }
    }

    /**
     * 通知调用方设置命令已经发送，且该设置不需要响应
     * @param tag String?
     * @param paramId Int
     */
    fun notifyNoResponse(tag: String?, paramId: Int) {
        // Dispatches nothing when device is null. The event's description text says the setting
        // needs no response, and it goes to listeners through Gimbal's internalObservable.
        device?.run {
            val msg = ResponseEvent(this, tag, paramId, 1, true)
            msg.description = "不需要响应的设置"
            Gimbal.instance.internalObservable.dispatchResponse(msg)
        }
    }
}
