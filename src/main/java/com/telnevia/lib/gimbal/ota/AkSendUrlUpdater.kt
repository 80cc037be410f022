/*
 * Runs a firmware update in which the gimbal fetches the image itself from a URL over Wi-Fi.
 * doStart checks the URL, reconnects if needed, then queries Wi-Fi upgrade support. Incoming bytes
 * go through onDataReceive into the FrameParser, whose SplitCallback moves the flow on: support
 * query, Wi-Fi setup, Wi-Fi connected push, start command, download URL, progress frames, then
 * completion. The shared state field gates each response branch so that frames arriving in the
 * wrong phase are ignored. Each request posts a timeout runnable on handler, and the matching
 * response removes it.
 */
package com.telnevia.lib.gimbal.ota

import android.content.Context
import cn.wandersnail.commons.util.StringUtils
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.parse.FrameParser
import com.telnevia.lib.gimbal.parse.Frame
import com.telnevia.lib.gimbal.parse.Splitter
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.RequestSender
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice
import com.telnevia.lib.gimbal.util.CommandUtils

internal class AkSendUrlUpdater(context: Context, device: GimbalDevice, firmware: Firmware) : BaseSendUrlUpdater(context, device, firmware) {
    /**
     * Turns the raw byte stream from onDataReceive into Frame objects for SplitCallback.
     */
    private val splitter = FrameParser(gimbal)
    /**
     * Holds the stage count from the last progress frame. It starts at 1, so
     * updateProgressToComplete reports 100 of 100 if no progress frame ever arrived.
     */
    private var stage = 1
    private val packetBuilder = RequestSender()
    /**
     * The three retrying timeouts resend their own request through logAndRetry. The finish timeout
     * below fails at once, with no retry.
     */
    private val isSupportUpgradeTimeout = Runnable {
        logAndRetry("是否支持wifi升级应答超时") {
            queryWifiUpgradeSupport()
        }
    }
    private val startRespTimeout = Runnable {
        logAndRetry("开始应答超时") {
            sendStartUpgrade()
        }
    }
    private val downloadUrlRespTimeout = Runnable {
        logAndRetry("下载链接应答超时") {
            sendDownloadUrl()
        }
    }
    private val finishRespTimeout = Runnable {
        onFail("升级完成广播应答超时")
    }

    init {
        splitter.setSplitterCallback(SplitCallback())
    }

    override fun doStart() {
        // An empty URL fails before reset, so no state from a previous run is cleared.
        if (url.isEmpty()) {
            onFail("无效的URL")
            return
        }
        reset()
        isWifiConnecting = false
        logd("固件类型：${firmware.type.descriptionCn}")
        postToMain { callback?.onStart() }
        // When gimbalConnectionState is anything but 2, the support query is not sent here and the
        // code reconnects first.
        if (device.gimbalConnectionState != 2) {
            reconnect(gimbal.connectionMap[device.id])
        } else {
            queryWifiUpgradeSupport()
        }
    }

    override fun onDataChannelOpen() {
        // State 20 restarts the flow from the support query. Any other open during an active
        // update fails it.
        if (state == 20) {
            queryWifiUpgradeSupport()
        } else if (isUpdating) {
            onFail("连接断开，并且在不支持继续的状态")
        }
    }

    override fun onDataReceive(data: ByteArray) {
        splitter.feed(data)
    }

    private fun queryWifiUpgradeSupport() {
        logd("查询是否支持WIFI升级")
        state = 14
        // The timeout is posted before the request goes out, so even a very fast response finds a
        // callback to remove.
        handler!!.postDelayed(isSupportUpgradeTimeout, requestTimeoutMillis.toLong())
        val builder = communicator.generalRequestBuilder
        builder.addRequest(GetRequest(0x41, firmware.type))
        builder.buildAndExecGet()
    }

    private fun sendDownloadUrl() {
        logd("发送下载链接：$url")
        state = 12
        handler!!.postDelayed(downloadUrlRespTimeout, requestTimeoutMillis.toLong())
        // The URL is encoded as UTF-8 bytes and appended after the fixed header bytes.
        val packet = packetBuilder.buildPacket(6, 0x01, 0x42, 0x00, *url.toByteArray())
        gimbal.writerHolder?.write(CommandUtils.instance.formatCommandKey(0x42, -1, 2), device, *packet)
    }

    override fun updateProgressToComplete() {
        // For example, with stage 3 this reports 300 of 300.
        postToMain { callback?.onProgress(stage * 100, stage * 100) }
    }

    private fun sendStartUpgrade() {
        logd("发送开始升级指令")
        state = 1
        handler!!.postDelayed(startRespTimeout, requestTimeoutMillis.toLong())
        val packet = packetBuilder.buildPacket(0x06, 0x01, 0x10, 0x00, firmware.type.value.toByte(), 0x00, 0x00)
        gimbal.writerHolder?.write(CommandUtils.instance.formatCommandKey(0x10, -1, 1), device, *packet)
    }

    private inner class SplitCallback : Splitter.SplitterCallback<Frame> {
        override fun onSuccess(cmd: Frame) {
            try {
                // Frames are dispatched on dataLength, not on category.
                when (cmd.dataLength) {
                    0x10 -> {
                        logi("应答：开始升级，code=${cmd.payload[0].toInt()}")
                        // A start response that arrives outside state 1 is logged but otherwise
                        // dropped.
                        if (1 != state) {
                            return
                        }
                        handler!!.removeCallbacks(startRespTimeout)
                        if (cmd.payload[0] == 0x00.toByte()) {
                            responseTimeoutCount = 0
                            sendDownloadUrl()
                        } else {
                            // A nonzero code resends the start command only while checkRetryLimit
                            // allows it.
                            if (checkRetryLimit()) {
                                sendStartUpgrade()
                            }
                        }
                    }
                    0x41 -> {
                        if (14 == state) {
                            val isSupport = cmd.payload[0] == 0x00.toByte()
                            logi("应答：是否支持WIFI升级，" + if (isSupport) "支持" else "不支持")
                            handler!!.removeCallbacks(isSupportUpgradeTimeout)
                            // State stays 14 on this path, which lets the 0x0C, 0x0D and push
                            // branches below act while the host configures Wi-Fi.
                            if (isSupport) {
                                val builder = communicator.generalRequestBuilder
                                builder.addRequest(SetRequest(0x42))
                                builder.buildAndExecSet()
                                if (callback is SendUrlUpdater.Callback) {
                                    postToMain { (callback as SendUrlUpdater.Callback).onConfigureWifiRequired() }
                                }
                            } else {
                                onFail("不支持wifi升级")
                            }
                        }
                    }
                    0x42 -> {
                        logi("应答：下载链接，code=${cmd.payload[0].toInt()}")
                        if (12 != state) {
                            return
                        }
                        handler!!.removeCallbacks(downloadUrlRespTimeout)
                        if (cmd.payload[0] == 0x00.toByte()) {
                            responseTimeoutCount = 0
                            state = 13
                            // Once the URL is accepted, the first progress frame gets four times
                            // the normal request timeout.
                            handler!!.postDelayed(responseTimeoutRunnable, (requestTimeoutMillis * 4).toLong())
                        } else {
                            if (checkRetryLimit()) {
                                sendDownloadUrl()
                            }
                        }
                    }
                    0x43 -> {
                        if (13 != state) {
                            return
                        }
                        handler!!.removeCallbacks(responseTimeoutRunnable)
                        // Payload bytes are read as step, stage count, status, and then a two-byte
                        // value from bytes 3 and 4. On success that value is the progress within
                        // the current step.
                        val errorCode = CommandUtils.instance.bytesToInt(false, cmd.payload[3], cmd.payload[4])
                        val step = cmd.payload[0].toInt()
                        stage = cmd.payload[1].toInt()
                        if (cmd.payload[2] == 0x00.toByte()) {
                            responseTimeoutCount = 0
                            // Progress is reported in units of 100 per stage. For example, with
                            // stage=2, step=2 and a value of 40, this reports 140 of 200.
                            val total = stage * 100
                            val current = (step - 1) * 100 + errorCode
                            onProgress { callback?.onProgress(current, total) }
                            // For example, with stage=2, step=2 and a value of 100, this reports
                            // 200 of 200 and enters finishing state 4. Any earlier frame instead
                            // waits 30 seconds for the next one.
                            if (errorCode >= 100 && step >= stage) {
                                logd("正在等待完成...")
                                state = 4
                                postToMain { callback?.onFinishing() }
                                handler!!.postDelayed(finishRespTimeout, finishingTimeoutMillis.toLong())
                            } else {
                                handler!!.postDelayed(responseTimeoutRunnable, 30_000)
                            }
                        } else {
                            onFail("错误码=$errorCode")
                        }
                    }
                    0x03A -> {
                        logi("应答：升级完成")
                        handler!!.removeCallbacks(finishRespTimeout)
                        // Completion is reported only when state is neither 2 nor 3. The finish
                        // timeout is removed in every case.
                        if (state != 2 && state != 3) {
                            onCompleted()
                        }
                    }
                    0x0C -> {
                        if (state == 14) {
                            logi("应答：设置WiFi名称" + if (cmd.payload[0].toInt() == 0) "成功" else "失败")
                        }
                    }
                    0x0D -> {
                        if (state == 14 && cmd.payload[0].toInt() == 0) {
                            logi("应答：设置WiFi密码" + if (cmd.payload[0].toInt() == 0) "成功" else "失败")
                            logd("等待WiFi连接状态推送...")
                            isWifiConnecting = true
                            // Removing before posting keeps at most one pending Wi-Fi timeout,
                            // even if this acknowledgement repeats.
                            handler!!.removeCallbacks(wifiConnectTimeoutRunnable)
                            handler!!.postDelayed(wifiConnectTimeoutRunnable, 20000)
                        }
                    }
                    4 -> {
                        // Only a category 0x00 push that arrives after the password step succeeded
                        // ends the Wi-Fi wait. A payload other than 0x01 fails the update.
                        if (state == 14 && isWifiConnecting && cmd.category == 0x00) {
                            isWifiConnecting = false
                            handler!!.removeCallbacks(wifiConnectTimeoutRunnable)
                            if (cmd.payload[0] == 0x01.toByte()) {
                                logi("应答：WiFi连接成功")
                                // The start command goes out 2 seconds after the connected push.
                                // State stays 14 until sendStartUpgrade sets it to 1.
                                handler!!.postDelayed({ sendStartUpgrade() }, 2000)
                            } else {
                                onFail("无法连接wifi")
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A short payload or any other exception is logged with a hex dump and the frame
                // is dropped. A timeout that was not yet removed still fires later.
                loge("解析异常: ${e.message}, 数据：${StringUtils.toHex(cmd.rawBytes)}")
            }
        }

        override fun onError(error: String) {
            // Parser errors are only logged. Recovery relies on the pending timeout.
            loge(error)
        }
    }
}
