/*
 * Handles a retry tap on a device-disconnected dialog: it closes the dialog, asks the network
 * layer to reconnect, then polls the device on the shared timer, whose callback is replaced on
 * each tap. Polling ends when the device reports connected or ten seconds have passed, and in both
 * cases onRetry gets the scan id, so the retry runs even when reconnection failed.
 */
package com.lansaren.android.module.galois.fragments

import com.lansaren.android.log.RsLog
import com.lansaren.android.ui.dialog.RsUiCommonBottomDialog
import com.lansaren.android.utils.NetWorkUtil
import com.lansaren.android.utils.RSTimer

class DeviceDisconnectedRetry(
    private val port: ShootFragPort,
    private val checkDeviceConnectTimer: RSTimer,
    private val onRetry: (String) -> Unit,
    private val scanId: String,
) : (RsUiCommonBottomDialog) -> Unit {

    override fun invoke(dialog: RsUiCommonBottomDialog) {
        dialog.dismiss()
        NetWorkUtil.reconnect(port.requireContext())
        var startTime = System.currentTimeMillis()
        checkDeviceConnectTimer.let { timer ->
            timer.callback = object : RSTimer.Callback {
                override fun onTick() {
                    // Ticks that arrive after stop() are ignored, so a started poll calls onRetry
                    // at most once.
                    if (!timer.running) return
                    val connectStatus = port.galoisDeviceModel.isConnected
                    RsLog.logDefault("shoot_log_galois 检查设备是否连接 $connectStatus")
                    if (connectStatus) {
                        timer.stop()
                        timer.callback = null
                        onRetry(scanId)
                        return
                    }
                    // Example: a tick arriving 10001 ms after the tap ends the wait.
                    if (System.currentTimeMillis() - startTime > 10000) {
                        timer.stop()
                        timer.callback = null
                        onRetry(scanId)
                    }
                }
            }
            timer.start()
        }
    }
}
