/*
 * Turns numeric get and set request ids into command frames for a gimbal device. Both entry points
 * first check that a device is present and that its connection state equals 2, then build a
 * TaskParams and branch on the request id. Each branch checks the runtime type of the loosely
 * typed value, packs it into bytes and hands it to a RequestSender, either queued with the task or
 * sent straight to the device. A value of the wrong type leads to a format error, and an unknown
 * id leads to an unsupported error. Setters can attach values to the task's extras under cache
 * names.
 */
package com.telnevia.lib.gimbal.request.params

import android.content.Context
import android.util.SparseArray
import cn.wandersnail.commons.util.MathUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.R
import com.telnevia.lib.gimbal.callback.ByteArrayCallback
import com.telnevia.lib.gimbal.data.AutoSceneParams
import com.telnevia.lib.gimbal.data.CameraMode
import com.telnevia.lib.gimbal.data.CustomMotorStrength
import com.telnevia.lib.gimbal.data.TimelapsePhotography
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.entity.FirmwareVersion
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.BleExternalRequester
import com.telnevia.lib.gimbal.request.GeneralParamsRequesterBuilder
import com.telnevia.lib.gimbal.request.RequestSender
import com.telnevia.lib.gimbal.request.TaskParams
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils

/**
 * Request id values and their byte encodings are kept in the when branches of the two overrides;
 * the private helpers only shape payloads or fall back to a Bluetooth characteristic read.
 */
internal class GeneralParamsRequester(
    context: Context,
    device: GimbalDevice?,
    builder: GeneralParamsRequesterBuilder
) : GeneralParamsRequesterBase(
    context, device, builder
) {
    /**
     * Every request from this requester goes through this one sender. Get requests use the
     * queueRequest2 calls, and set requests use the queueRequest1 calls.
     */
    private val sender = RequestSender()

    /**
     * The subId and extra parameters are not read here. Each branch decides its own channel and
     * command bytes from requestId alone, and also from the device model or the value where a
     * branch checks them.
     */
    override fun requestGet(
        tag: String?,
        requestId: Int,
        subId: Int,
        value: Any,
        resendWhenTimeout: Boolean,
        priority: Int,
        extra: Int,
    ) {
        // A null device or any connection state other than 2 skips all branches and reports a
        // not-connected error, with false marking it as a get.
        if (device != null && device.gimbalConnectionState == 2) {
            // The fourth argument is 0 for every get. Only the id 43 branch changes the task's
            // subId afterwards.
            val task = TaskParams(tag, device, requestId, 0, priority, resendWhenTimeout)
            // The shared 0x20 branch below covers the same id set that requestSet sends through
            // sendNumberParam, so a read and a write of one user parameter use the same
            // toCommandId mapping.
            when (requestId) {
                57 -> sender.queueRequest2NoSub(task, 4, 0x14)
                // Ids 16 and 58 produce the same query. The same frame is also queued ahead of id
                // 21 in some cases.
                16, 58 -> sender.queueRequest2NoSub(task, 4, 0x1b)
                80 -> sender.queueRequest2NoSub(task, 4, 0x47)
                in 1..15, 27, 52, 53, 81, 96, 97, 98, 101, 104 ->
                    sender.queueRequest2(task, 2, 0x20, toCommandId(requestId))

                18 -> sender.queueRequest2NoSub(task, 6, 0x4)
                // Id 19 is sent with sendToDevice and is not given the task, even though one was
                // built above. The number is packed into exactly 2 bytes by
                // MathUtils.numberToBytes.
                19 -> if (value is Number) {
                    val bytes = MathUtils.numberToBytes(false, value.toLong(), 2)
                    sender.sendToDevice(device, 4, 2, 0xb, *bytes)
                } else {
                    sendFormatError(tag, requestId, false)
                }

                20 -> sender.queueRequest2(task, 2, 0x1f, 0x7f)
                21 -> {
                    val cache = Gimbal.instance.getRealCache(device)
                    // If the device supports several keyboard firmwares and the cached keyboard
                    // type is still null, the 0x1b query is queued before the 0xf query, under the
                    // same task. Once the type is cached, only 0xf is queued.
                    if (device.properties.firmwareProperty.isKeyboardMultiFirmware && cache.keyboardFirmwareType == null) {
                        sender.queueRequest2NoSub(task, 4, 0x1b)
                    }
                    sender.queueRequest2NoSub(task, 4, 0xf)
                }

                25 -> sender.queueRequest2(task, 2, 0x1f, 0x66)
                26 -> sender.queueRequest2(task, 2, 0x1f, 0x7)
                30 -> sender.queueRequest2NoSub(task, 2, 0x23)
                33 -> sender.queueRequest2NoSub(task, 2, 0x25)
                // A device whose model is "REMOTE" gets its firmware info from a Bluetooth
                // characteristic read instead of a queued command.
                35 -> if (device.properties.model == "REMOTE") {
                    requestFirmwareVersion(tag, requestId)
                } else {
                    sender.queueRequest2NoSub(task, 6, 0x19)
                }

                41 -> sender.queueRequest2NoSub(task, 4, 0x17)
                // The int is cut down to one byte. For -1, task.subId is first set to -1, and the
                // byte 0xFF is still sent.
                43 -> if (value is Int) {
                    if (value == -1) {
                        task.subId = -1
                    }
                    sender.queueRequest2NoSub(task, 2, 0x3e, value.toByte())
                } else {
                    sendFormatError(tag, requestId, false)
                }

                49 -> sender.queueRequest2NoSub(task, 4, 0x18)
                50 -> sender.queueRequest2NoSub(task, 0, 0x21)
                51 -> sender.queueRequest2NoSub(task, 4, 0x40)
                61 -> sender.queueRequest2NoSub(task, 2, 0x30)
                63 -> sender.queueRequest2NoSub(task, 2, 0x39)
                // Both a Firmware.Type and a raw int are accepted. The type's numeric value or the
                // int is sent as a single byte.
                65 -> if (value is Firmware.Type) {
                    sender.queueRequest2NoSub(task, 6, 0x41, value.value.toByte())
                } else if (value is Int) {
                    sender.queueRequest2NoSub(task, 6, 0x41, value.toByte())
                } else {
                    sendFormatError(tag, requestId, false)
                }

                // An int is first mapped with Firmware.parseType. An int that maps to no type
                // gives null, which is reported as a format error before anything is sent.
                67 -> if (value is Firmware.Type || value is Int) {
                    val type = if (value is Int) Firmware.parseType(value) else value as Firmware.Type
                    if (type == null) {
                        sendFormatError(tag, requestId, false)
                    } else if (device.properties.model == "REMOTE" && type == Firmware.Type.BLUETOOTH) {
                        requestFirmwareVersion(tag, requestId)
                    } else {
                        // 遥控器和USB HUB固件走各自的通道
                        val channel = when (type) {
                            // Only REMOTE and USB_HUB pick a channel other than 4, and every other
                            // firmware type uses channel 4.
                            Firmware.Type.REMOTE -> 8
                            Firmware.Type.USB_HUB -> 9
                            else -> 4
                        }
                        sender.queueRequest2NoSub(task, channel, 0x26, type.value.toByte())
                    }
                } else {
                    sendFormatError(tag, requestId, false)
                }

                90 -> sender.queueRequest2NoSub(task, 2, 0x51)
                else -> sendUnsupportedError(tag, requestId, false)
            }
        } else {
            // The false flag marks the error as coming from a get. requestSet passes true instead.
            sendNotConnectedError(tag, requestId, false)
        }
    }

    /**
     * The connection check matches requestGet. Here every error is reported with true, and queued
     * sends use the queueRequest1 calls.
     */
    override fun requestSet(
        tag: String?,
        requestId: Int,
        subId: Int,
        value: Any,
        resendWhenTimeout: Boolean,
        priority: Int,
        extra: Int,
    ) {
        if (device != null && device.gimbalConnectionState == 2) {
            // As in requestGet, the task is built with 0 in its fourth position, whatever subId
            // the caller passed.
            val task = TaskParams(tag, device, requestId, 0, priority, resendWhenTimeout)
            when (requestId) {
                // The cache indexes do not follow the request ids in order. Ids 1–9 map to 7–15,
                // but 10 and 11 map to 18 and 19, 12 and 13 map to 16 and 17, and 14 and 15 map to
                // 20 and 21.
                1 -> sendNumberParam(task, value, Cache.getUserParamCacheName(7))
                2 -> sendNumberParam(task, value, Cache.getUserParamCacheName(8))
                3 -> sendNumberParam(task, value, Cache.getUserParamCacheName(9))
                4 -> sendNumberParam(task, value, Cache.getUserParamCacheName(10))
                5 -> sendNumberParam(task, value, Cache.getUserParamCacheName(11))
                6 -> sendNumberParam(task, value, Cache.getUserParamCacheName(12))
                7 -> sendNumberParam(task, value, Cache.getUserParamCacheName(13))
                8 -> sendNumberParam(task, value, Cache.getUserParamCacheName(14))
                9 -> sendNumberParam(task, value, Cache.getUserParamCacheName(15))
                10 -> sendNumberParam(task, value, Cache.getUserParamCacheName(18))
                11 -> sendNumberParam(task, value, Cache.getUserParamCacheName(19))
                12 -> sendNumberParam(task, value, Cache.getUserParamCacheName(16))
                13 -> sendNumberParam(task, value, Cache.getUserParamCacheName(17))
                14 -> sendNumberParam(task, value, Cache.getUserParamCacheName(20))
                15 -> sendNumberParam(task, value, Cache.getUserParamCacheName(21))
                27 -> sendNumberParam(task, value, Cache.getUserParamCacheName(23))
                // Id 52 passes no cache name, so its value is sent but not put into the task
                // extras.
                52 -> sendNumberParam(task, value)
                53 -> sendNumberParam(task, value, Cache.getUserParamCacheName(35))
                81 -> sendNumberParam(task, value, Cache.getUserParamCacheName(36))
                96 -> sendNumberParam(task, value, Cache.getUserParamCacheName(37))
                97 -> sendNumberParam(task, value, Cache.getUserParamCacheName(38))
                98 -> sendNumberParam(task, value, Cache.getUserParamCacheName(39))
                101 -> sendNumberParam(task, value, Cache.getUserParamCacheName(40))
                104 -> sendNumberParam(task, value, Cache.getUserParamCacheName(41))

                // Id 54 goes through sendToDevice1 with the device itself and no task. Id 55 just
                // below is queued with its task.
                54 -> if (value is Number) {
                    sender.sendToDevice1(task.device, 2, 0x32, value.toByte())
                } else {
                    sendFormatError(tag, requestId, true)
                }

                55 -> if (value is Number) {
                    sender.queueRequest1NoSub(task, 2, 0x33, value.toByte())
                } else {
                    sendFormatError(tag, requestId, true)
                }

                56 -> sender.queueRequest1NoSub(task, 2, 0x31)

                58 -> if (value is Number) {
                    sender.queueRequest1NoSub(task, 4, 0x1b, value.toByte())
                } else {
                    sendFormatError(tag, requestId, true)
                }

                59 -> if (value is ByteArray) {
                    sender.queueRequest1NoSub(task, 4, 0xc, *value)
                } else {
                    sendFormatError(tag, requestId, true)
                }

                60 -> if (value is String) {
                    sender.queueRequest1NoSub(
                        task, 4,
                        0xd, *value.toByteArray()
                    )
                } else {
                    sendFormatError(tag, requestId, true)
                }

                // The scene number is stored in the task extras before queueing, so the value
                // travels with the queued task. The frame itself carries only its low byte.
                61 -> if (value is Number) {
                    task.extras[context.getString(R.string.gcn_shootingScene)] = value
                    sender.queueRequest1NoSub(task, 2, 0x30, value.toByte())
                } else {
                    sendFormatError(tag, requestId, true)
                }

                // true is sent as the byte 1 and false as 0.
                62 -> if (value is Boolean) {
                    sender.queueRequest1NoSub(
                        task,
                        2,
                        0x38,
                        if (value) 1.toByte() else 0
                    )
                } else {
                    sendFormatError(tag, requestId, true)
                }

                63 -> if (value is Number) {
                    task.extras[context.getString(R.string.gcn_carryingCapacity)] = value
                    sender.queueRequest1NoSub(task, 2, 0x39, value.toByte())
                } else {
                    sendFormatError(tag, requestId, true)
                }

                // Id 64 ignores value and always sends one 0x00 byte.
                64 -> sender.queueRequest1NoSub(task, 4, 0x3f, 0x00.toByte())

                66 -> sender.queueRequest1NoSub(task, 6, 0x8)

                // Only the first two ints are used. For [3, 500], byte 0 is 3 and bytes 1–2 hold
                // 500 as two bytes, so the payload is 3 bytes long.
                95 -> if (value is IntArray && value.size >= 2) {
                    val numberBytes = ByteArray(3)
                    numberBytes[0] = value[0].toByte()
                    CommandUtils.writeNumberBytes(value[1], false, numberBytes, 1, 2)
                    sender.queueRequest1NoSub(task, 2, 0x5d, *numberBytes)
                } else {
                    sendFormatError(tag, requestId, true)
                }

                // Like id 54, a camera mode is sent with sendToDevice1 and without the task.
                49 -> if (value is CameraMode) {
                    sender.sendToDevice1(
                        device, 4, 0x18, value.mode.toByte()
                    )
                } else {
                    sendFormatError(tag, requestId, true)
                }

                91 -> if (value is Number) {
                    sender.queueRequest1NoSub(task, 2, 0x57, *toBytes(value))
                } else {
                    sendFormatError(tag, requestId, true)
                }

                // Each point takes 4 bytes: course, then pitch, each 2 bytes long. Three points
                // give a 12-byte payload. writeNumberBytes returns the next write offset, which
                // keeps the fields packed back to back.
                92 -> if (value is Array<*> && value.isNotEmpty()) {
                    val bytes = ByteArray(value.size * 4)
                    var index = 0
                    for (item in value) {
                        if (item is TimelapsePhotography) {
                            index = CommandUtils.writeNumberBytes(item.courseValue, false, bytes, index, 2)
                            index = CommandUtils.writeNumberBytes(item.pitchValue, false, bytes, index, 2)
                        } else {
                            // A single item of the wrong type aborts the whole request with a
                            // format error. The return leaves before anything is queued, so no
                            // partial frame is sent.
                            sendFormatError(tag, requestId, true)
                            return
                        }
                    }
                    sender.queueRequest1NoSub(
                        task, 2,
                        0x58, *bytes
                    )
                } else {
                    sendFormatError(tag, requestId, true)
                }

                43 -> if (value is CustomMotorStrength) {
                    val gimbal = Gimbal.instance
                    // If the device cache has no motor strength array yet, an empty one is stored
                    // there. Its entries are otherwise left as they are.
                    var sparseArray = gimbal.getRealCache(device).customMotorStrengths
                    if (sparseArray == null) {
                        sparseArray = SparseArray()
                        gimbal.getRealCache(device).customMotorStrengths = sparseArray
                    }
                    // A copy keyed by index is built so that the new value replaces any cached
                    // entry with the same index. The merged set goes into the task extras, and the
                    // cache is not updated here.
                    val array = SparseArray<Any>()
                    val size = sparseArray.size()
                    for (i in 0 until size) {
                        val motorStrength = sparseArray.valueAt(i)
                        array.put(motorStrength.index, motorStrength)
                    }
                    array.put(value.index, value)
                    task.extras[context.getString(R.string.gcn_customMotorStrengths)] = array
                    // The 7 bytes are 1 byte of index followed by course, roll and pitch at 2
                    // bytes each.
                    val bytes = ByteArray(7)
                    var index = 0
                    bytes[index] = value.index.toByte()
                    index++
                    index = CommandUtils.writeNumberBytes(value.course, false, bytes, index, 2)
                    index = CommandUtils.writeNumberBytes(value.roll, false, bytes, index, 2)
                    CommandUtils.writeNumberBytes(value.pitch, false, bytes, index, 2)
                    sender.queueRequest1NoSub(task, 2, 0x3e, *bytes)
                } else {
                    sendFormatError(tag, requestId, true)
                }

                // Three ints become 6 bytes, each taking 2 bytes at offsets 0, 2 and 4. Elements
                // past the third are ignored.
                103 -> if (value is IntArray && value.size >= 3) {
                    val bytes = ByteArray(6)
                    CommandUtils.writeNumberBytes(value[0], false, bytes, 0, 2)
                    CommandUtils.writeNumberBytes(value[1], false, bytes, 2, 2)
                    CommandUtils.writeNumberBytes(value[2], false, bytes, 4, 2)
                    // A positive subId picks the channel. Zero or a negative value, such as -1,
                    // falls back to channel 0.
                    val channel = if (subId > 0) subId else 0
                    sender.queueRequest1NoSub(task, channel, 0x73, *bytes)
                } else {
                    sendFormatError(tag, requestId, true)
                }

                107 -> if (value is AutoSceneParams) {
                    // The layout is axis, last flag, step interval, step count, a 2-byte start
                    // angle, and then one byte for each step. Four steps give 6 + 4 = 10 bytes.
                    val bytes = ByteArray(6 + value.steps.size)
                    var index = 0
                    bytes[index] = value.axis.toByte()
                    index++
                    bytes[index] = (if (value.last) 1 else 0).toByte()
                    index++
                    bytes[index] = value.stepInterval.toByte()
                    index++
                    bytes[index] = value.steps.size.toByte()
                    index++
                    val angleBytes = MathUtils.numberToBytes(false, value.startAngle.toLong(), 2)
                    bytes[index] = angleBytes[0]
                    index++
                    bytes[index] = angleBytes[1]
                    index++
                    for (angle in value.steps) {
                        bytes[index] = angle.toByte()
                        index++
                    }
                    sender.queueRequest1NoSub(task, 1, 0x7a, *bytes)
                } else {
                    sendFormatError(tag, requestId, true)
                }

                // Id 106 uses the same channel and command byte as id 107, but its payload is a
                // single byte.
                106 -> if (value is Number) {
                    sender.queueRequest1NoSub(task, 1, 0x7a, value.toByte())
                } else {
                    sendFormatError(tag, requestId, true)
                }

                else -> sendUnsupportedError(tag, requestId, true)
            }
        } else {
            sendNotConnectedError(tag, requestId, true)
        }
    }

    /**
     * When a cache name is given, the value is attached to the task extras under that name before
     * the frame is queued. The command id comes from toCommandId applied to the task's request id,
     * matching the shared 0x20 get branch.
     */
    private fun sendNumberParam(task: TaskParams, value: Any, cacheName: String? = null) {
        if (value is Number) {
            if (cacheName != null) {
                task.extras[cacheName] = value
            }
            sender.queueRequest1(task, 2, 0x20, toCommandId(task.requestId), *toBytes(value))
        } else {
            sendFormatError(task.tag, task.requestId, true)
        }
    }

    //通过蓝牙读取固件信息特征值获取固件版本
    private fun requestFirmwareVersion(tag: String?, requestId: Int) {
        // Used only for REMOTE-model firmware reads from requestGet. Those callers have already
        // checked that device is not null, which the !! operators below rely on.
        val instance = Gimbal.instance
        val communicator = instance.communicator
        val externalRequester = communicator?.externalRequester()
        // The firmware string can only be read when the communicator's external requester is a
        // BleExternalRequester. Any other requester, or a null communicator, leads straight to a
        // failed response.
        if (externalRequester is BleExternalRequester) {
            // The device is captured in a local value so the asynchronous callback uses the device
            // from the time of the request.
            val theDevice = device!!
            externalRequester.readFirmwareInfoCharacteristic(theDevice, object : ByteArrayCallback {
                override fun onCall(bytes: ByteArray?) {
                    if (bytes != null) {
                        // The bytes are decoded with Kotlin's String(ByteArray), which uses UTF-8.
                        // The version is always labelled BLUETOOTH, whichever firmware type was
                        // asked for.
                        val fv = FirmwareVersion(Firmware.Type.BLUETOOTH, String(bytes))
                        // The version is written into the device cache before the success event is
                        // dispatched.
                        instance.getRealCache(theDevice).setFirmwareVersion(fv)
                        instance.internalObservable.dispatchResponse(
                            ResponseEvent(
                                theDevice,
                                tag,
                                requestId,
                                2,
                                true,
                                fv
                            )
                        )
                    } else {
                        // Null bytes from the read become a failed response with no payload.
                        instance.internalObservable.dispatchResponse(
                            ResponseEvent(
                                theDevice,
                                tag,
                                requestId,
                                2,
                                false
                            )
                        )
                    }
                }
            })
        } else {
            // This failure is dispatched right away on the calling thread, with no read attempted.
            instance.internalObservable.dispatchResponse(
                ResponseEvent(
                    device!!,
                    tag,
                    requestId,
                    2,
                    false
                )
            )
        }
    }
}
