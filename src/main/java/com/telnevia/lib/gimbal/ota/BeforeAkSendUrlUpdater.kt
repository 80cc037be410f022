/*
 * Runs a firmware update where the device fetches the image itself from a URL. It queries request
 * 35, sends the URL with request 37, waits for Wi-Fi configuration, then sends start command 86
 * and tracks the progress and result responses. Control moves through the numeric state field: 14
 * while the version and URL exchanges are pending, 17 once the URL is acknowledged, 1 after the
 * start command and 13 once progress arrives. Most outgoing steps arm a handler timeout that the
 * matching response cancels.
 */
package com.telnevia.lib.gimbal.ota

import android.content.Context
import cn.wandersnail.commons.util.StringUtils
import com.telnevia.lib.gimbal.data.KeyboardWifiState
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.event.ResponseEvent
import com.telnevia.lib.gimbal.request.GetRequest
import com.telnevia.lib.gimbal.request.SetRequest
import com.telnevia.lib.gimbal.transport.GimbalDevice

internal class BeforeAkSendUrlUpdater(context: Context, device: GimbalDevice, firmware: Firmware) : BaseSendUrlUpdater(context, device, firmware) {
    /**
     * Value sent with start command 86: 2 for gimbal firmware and 0 for every other type.
     */
    private val firmwareTypeCode: Int
        get() {
            return when (firmware.type) {
                Firmware.Type.GIMBAL -> {
                    2
                }

                else -> {
                    0
                }
            }
        }
    // 流程：查询蓝牙板版本号 -> 发送下载链接 -> 配网 -> 发送开始升级指令 -> 接收进度和结果
    override fun doStart() {
        // Clears the Wi-Fi flag so a response 18 from an earlier attempt cannot trigger the start
        // command. An empty URL fails before state or progress is reset.
        isWifiConnecting = false
        if (url.isEmpty()) {
            onFail("无效的URL")
            return
        }
        progress = 0
        reset()
        // The version query goes out at once only in connection state 2; otherwise the stored
        // connection is reconnected first.
        if (device.gimbalConnectionState == 2) {
            requestBluetoothVersion()
        } else {
            reconnect(gimbal.connectionMap[device.id])
        }
        postToMain { callback?.onStart() }
    }

    private var progress = 0

    /**
     * Retries the URL send through logAndRetry when response 37 does not arrive within
     * requestTimeoutMillis.
     */
    private val downloadUrlRespTimeoutRunnable = Runnable {
        logAndRetry("下载链接应答超时") {
            sendDownloadUrl()
        }
    }

    override fun onDataChannelOpen() {
        // State 20 resumes from the version query. Any other reopening of the channel during an
        // update fails it.
        if (state == 20) {
            requestBluetoothVersion()
        } else if (isUpdating) {
            onFail("连接断开，并且在不支持继续的状态")
        }
    }

    override fun onDataReceive(data: ByteArray) {

    }

    override fun onDataWrite(written: Boolean, tag: String, data: ByteArray) {
        // Wi-Fi configuration is detected from outgoing traffic. Only a successfully written frame
        // starting with A5 5A 04 05, sent while in state 17, sets the flag that response 18
        // checks.
        if (written && state == 17) {
            val hex = StringUtils.toHex(data)
            // A5 5A 04 05
            if (hex.startsWith("A5 5A 04 05")) {
                isWifiConnecting = true
                // Removing first keeps a single 20-second timeout when several configuration
                // frames are written.
                handler!!.removeCallbacks(wifiConnectTimeoutRunnable)
                // 这里最多只会配网20秒钟
                handler!!.postDelayed(wifiConnectTimeoutRunnable, 20000)
            }
        }
    }

    override fun onResponse(event: ResponseEvent) {
        if (event.result) {
            when (event.requestId) {
                // 错误
                74 -> {
                    // Errors and progress are handled only after the start command, in states 1
                    // and 13.
                    if (state == 1 || state == 13) {
                        responseTimeoutCount = 0
                        onFail("错误码=${event.data}")
                    }
                }

                // 进度
                75 -> {
                    if (state == 1 || state == 13) {
                        state = 13
                        // The first progress report replaces the 120-second start timeout with a
                        // 60-second one. Each later report pushes it back again.
                        handler!!.removeCallbacks(responseTimeoutRunnable)
                        handler!!.postDelayed(responseTimeoutRunnable, 60 * 1000L)
                        responseTimeoutCount = 0
                        progress = event.data as Int
                        notifyProgress()
                    }
                }

                // 结果
                76 -> {
                    // A result fails only when progress is below 100 and the code is not 1.
                    // Progress 40 with code 1, or progress 100 with code 0, completes; progress 40
                    // with code 0 fails.
                    if (2 != state && 3 != state) {
                        val result = event.data as Int
                        if (progress < 100 && result != 1) {
                            onFail("结果码=$result")
                        } else {
                            progress = 100
                            onCompleted()
                        }
                    }
                }

                18 -> {
                    if (state == 17 && isWifiConnecting) {
                        if (event.respType == 0) {
                            isWifiConnecting = false
                            handler!!.removeCallbacks(wifiConnectTimeoutRunnable)
                            val keyboardState = event.data as KeyboardWifiState
                            // Only keyboard state 1 schedules the start command, two seconds
                            // later. It then moves to state 1 and allows 120 seconds for the first
                            // progress report.
                            if (keyboardState.state == 1) {
                                // 延时一会儿再发送升级
                                handler!!.postDelayed({
                                    logd("发送开始升级指令")
                                    state = 1
                                    handler!!.postDelayed(responseTimeoutRunnable, 120 * 1000L)
                                    val requester = communicator.generalRequestBuilder
                                    requester.addRequest(SetRequest(86, firmwareTypeCode))
                                    requester.buildAndExecSet()
                                }, 2000)
                            }
                        }
                    }
                }

                35 -> {
                    logi("应答：蓝牙板版本号：" + event.data)
                    // A version answer outside state 14 is only logged. sendDownloadUrl keeps
                    // state 14, so the same check also guards response 37.
                    if (state == 14) {
                        responseTimeoutCount = 0
                        handler!!.removeCallbacks(bluetoothFirmwareVersionRespTimeoutRunnable)
                        sendDownloadUrl()
                    }
                }

                37 -> {
                    logi("应答：收到下载链接")
                    if (state == 14) {
                        state = 17
                        responseTimeoutCount = 0
                        handler!!.removeCallbacks(downloadUrlRespTimeoutRunnable)
                        // Only callbacks implementing SendUrlUpdater.Callback are asked to
                        // configure Wi-Fi.
                        if (callback is SendUrlUpdater.Callback) {
                            postToMain {
                                (callback as SendUrlUpdater.Callback).onConfigureWifiRequired()
                            }
                        }
                    }
                }

            }
        }
    }

    private fun requestBluetoothVersion() {
        logd("查询蓝牙板版本号")
        state = 14
        // The timeout is posted before the request is sent, so an unanswered query still reaches
        // logAndRetry.
        handler!!.postDelayed(bluetoothFirmwareVersionRespTimeoutRunnable, requestTimeoutMillis.toLong())
        val requester = communicator.generalRequestBuilder
        requester.addRequest(GetRequest(35))
        requester.buildAndExecGet()
    }

    private val bluetoothFirmwareVersionRespTimeoutRunnable = Runnable {
        logAndRetry("蓝牙板版本号应答超时") {
            requestBluetoothVersion()
        }
    }

    private fun sendDownloadUrl() {
        logd("发送下载链接：$url")
        handler!!.postDelayed(downloadUrlRespTimeoutRunnable, requestTimeoutMillis.toLong())
        val requester = communicator.generalRequestBuilder
        requester.addRequest(SetRequest(37, url))
        requester.buildAndExecSet()
    }

    private fun notifyProgress() {
        onProgress {
            callback?.onProgress(progress, 100)
        }
    }

    override fun updateProgressToComplete() {
        // Reports the stored progress without changing it.
        notifyProgress()
    }
}
