/*
 * Decodes gimbal data for one device on a dedicated HandlerThread, storing firmware versions and
 * update modes in a Cache and publishing ResponseEvents. start2 must run first: it replaces any
 * parser registered under the same device id, starts the thread and Handler, registers itself, and
 * over BLE reads the firmware info characteristic. Subclasses decode in processData, which is
 * reached through postData; stop quits the thread and unregisters the parser.
 */
package com.telnevia.lib.gimbal.parse

import android.os.Handler
import android.os.HandlerThread
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.callback.ByteArrayCallback
import com.telnevia.lib.gimbal.data.State
import com.telnevia.lib.gimbal.data.ZoomState
import com.telnevia.lib.gimbal.entity.Cache
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.entity.FirmwareVersion
import com.telnevia.lib.gimbal.entity.UpdateModes
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.BaseRequest
import com.telnevia.lib.gimbal.request.BleExternalRequester
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils
import java.nio.ByteBuffer

abstract class DataParser(val gimbal: Gimbal, val device: GimbalDevice) {

    private var parserThread: HandlerThread? = null
    private var handler: Handler? = null

    var zoomState = 0

    /**
     * Holds at most the ten newest zoom samples.
     */
    private val zoomHistory = ArrayList<Int>()

    val state = State()

    /**
     * resetCache swaps in an empty instance, which drops the versions and update modes gathered so
     * far.
     */
    var cache = Cache(device)
        private set

    fun resetCache() {
        cache = Cache(device)
    }

    abstract fun processData(data: ByteArray)

    /**
     * Data is dropped silently until start2 creates the handler, and empty arrays never reach
     * processData.
     */
    fun postData(data: ByteArray) {
        handler?.post {
            if (data.isNotEmpty()) {
                processData(data)
            }
        }
    }

    fun start2() {
        // Only one parser is kept per device id, so the previous one is unregistered and its
        // thread quit before this one registers.
        val parser = gimbal.removeParser(device.id)
        parser?.stop()

        val parserThread = HandlerThread("Parser").apply {
            this@DataParser.parserThread = this
            start()
        }

        handler = Handler(parserThread.looper)
        gimbal.addParser(this)
        val requester = gimbal.communicator?.externalRequester()
        if (requester is BleExternalRequester) {
            requester.readFirmwareInfoCharacteristic(device, object : ByteArrayCallback {
                override fun onCall(data: ByteArray?) {
                    if (data != null) {
                        try {
                            // The gimbal version comes from bytes 0-1 and the keyboard version
                            // from bytes 2-3, while bytes 5 and 7 become update modes 4 and 5.
                            // Data shorter than eight bytes throws here; the exception is logged
                            // and values already set stay.
                            var gimbalVersionCode = CommandUtils.bytesToInt(false, data[0], data[1])
                            cache.setFirmwareVersion(FirmwareVersion(Firmware.Type.GIMBAL, gimbalVersionCode))

                            var keyboardVersionCode = CommandUtils.bytesToInt(false, data[2], data[3])
                            cache.setFirmwareVersion(FirmwareVersion(Firmware.Type.KEYBOARD, keyboardVersionCode))

                            if (cache.updateModes == null) {
                                cache.updateModes = UpdateModes()
                            }
                            cache.updateModes!!.put(4, byteArrayOf(data[5]))
                            cache.updateModes!!.put(5, byteArrayOf(data[7]))
                        } catch (e: Exception) {
                            gimbal.logger.log(6, "能力特征值[347f7608]解析异常", e)
                        }
                    }
                }
            })
        }
    }

    /**
     * Reads records of a two-byte type, a two-byte length, then length payload bytes, while more
     * than four bytes remain. A type 1 record of length 2 takes six bytes and sets the gimbal
     * version. Types 1-3 set versions, types 4-6 go raw into updateModes, and other types are
     * skipped.
     */
    open fun parseFirmwareData(task: BaseRequest?, data: ByteArray, raw: ByteArray) {
        val bb = ByteBuffer.wrap(data)
        while (bb.remaining() > 4) {
            val type = CommandUtils.bytesToInt(false, bb.get(), bb.get())
            val length = CommandUtils.bytesToInt(false, bb.get(), bb.get())
            val version = ByteArray(length).apply { bb.get(this) }
            when (type) {
                1 -> {
                    cache.setFirmwareVersion(FirmwareVersion(Firmware.Type.GIMBAL, CommandUtils.bytesToInt(false, *version.copyOf(length))))
                }
                2 -> {
                    cache.setFirmwareVersion(FirmwareVersion(Firmware.Type.KEYBOARD, CommandUtils.bytesToInt(false, *version.copyOf(length))))
                }
                3 -> {
                    cache.setFirmwareVersion(FirmwareVersion(Firmware.Type.BLUETOOTH, CommandUtils.bytesToInt(false, *version.copyOf(length))))
                }
                4, 5, 6 -> {
                    if (cache.updateModes == null) {
                        cache.updateModes = UpdateModes()
                    }
                    cache.updateModes!!.put(type, version)
                }
            }
        }
        // updateModes may hold entries from start2 or earlier calls, so the event can fire even
        // when this payload had none.
        cache.updateModes?.also {
            if (task != null) {
                dispatchEvent(task, buildResponseEvent(task, it).setRaw(raw))
            }
        }
    }

    fun buildResponseEvent(task: BaseRequest, data: Any?): ResponseEvent {
        return ResponseEvent(device, task.tag, task.requestId, if (task.setCommand) 1 else 2, true, data)
    }

    /**
     * With a task, the request processor advances to the next request before observers see the
     * event.
     */
    fun dispatchEvent(task: BaseRequest?, event: ResponseEvent) {
        if (task != null) {
            gimbal.requestProcessor.dispatchNext(true, event)
        }
        gimbal.internalObservable.dispatchResponse(event)
    }

    /**
     * Adds value to the history, then reports the value of the newest three samples if they agree
     * (all samples when there are fewer than four). Otherwise it reports whichever of 1 or 2 is
     * more frequent, with ties giving 2: [1,1,2,2,1] ends 2,2,1 and has three 1s, so 1. Returns
     * true without dispatching only when both the result and zoomState are 0; otherwise it
     * dispatches, even if the state is unchanged, and returns false.
     */
    fun updateZoomState(value: Int, percent: Int) : Boolean {
        zoomHistory.add(value)
        if (zoomHistory.size > 10) {
            zoomHistory.removeAt(0)
        }

        var last = -1
        var zoomInCount = 0
        var zoomOutCount = 0
        var count = zoomHistory.size

        repeat(count) {
            val zoom = zoomHistory[it]
            // The newest three samples decide the state when they agree; -2 marks disagreement
            if ((it >= count - 3 || count < 4) && last != -2) {
                if (last == -1 || last == zoom) {
                    last = zoom
                } else {
                    last = -2
                }
            }

            if (zoom == 1) {
                zoomInCount++
            } else if (zoom == 2) {
                zoomOutCount++
            }
        }

        if (last < 0) {
            last = if(zoomInCount > zoomOutCount) 1 else 2
        }

        if (last == zoomState && zoomState == 0) {
            return true
        }

        gimbal.internalObservable.dispatchResponse(ResponseEvent(device, 40, 0, ZoomState(last, percent)))

        zoomState = last

        return false
    }

    fun stop() {
        parserThread?.quit()
        gimbal.removeParser(device.id)
    }
}
