/*
 * Provides one process-wide entry point to BLE. It owns a single FeasyBle, created with a private
 * callback that logs each event and, inside postWrapped, forwards it to every listener added
 * through addCallback. Scanning is bounded by a timer on a main-looper handler: startScan arms
 * connectTimeoutWatch, and when the timer fires or stopScan runs it, all listeners receive
 * onConnectTimeout. The remaining public calls pass straight through to FeasyBle.
 */
package com.lansaren.android.ble

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.lansaren.android.copyList
import com.lansaren.android.log.RsLog
import com.lansaren.android.postWrapped

@SuppressLint("StaticFieldLeak")
object RsBleManager {

    var isScanning = false

    /**
     * The handler is bound to the main looper, so the posted connectTimeoutWatch runs on the main
     * thread.
     */
    var handler = Handler(Looper.getMainLooper())

    /**
     * Listeners are kept in registration order. add accepts duplicates, so a listener added twice
     * hears every event twice.
     */
    val callbacks = mutableListOf<RsBleCallback>()

    private val callback = object : RsBleCallback {
        override fun onDeviceFound(bleDeviceModel: BleDeviceModel) {
            RsLog.logConnection("RsBleManager onDeviceFound $bleDeviceModel")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onDeviceFound(bleDeviceModel)
                }
            }
        }

        // Left empty because FeasyBle reports the library's scan stop here. Listeners receive
        // timeouts only through connectTimeoutWatch.
        override fun onConnectTimeout() {
        }

        override fun onDisconnected(bleDeviceModel: BleDeviceModel) {
            RsLog.logConnection("RsBleManager onDisconnected $bleDeviceModel")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onDisconnected(bleDeviceModel)
                }
            }
        }

        override fun onConnected(bleDeviceModel: BleDeviceModel) {
            RsLog.logConnection("RsBleManager onConnected $bleDeviceModel")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onConnected(bleDeviceModel)
                }
            }
        }

        override fun onMessageReceived(
            bleDeviceModel: BleDeviceModel,
            message: String,
            rawValue: ByteArray?,
        ) {
            RsLog.logConnection("RsBleManager onMessageReceived $bleDeviceModel")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onMessageReceived(bleDeviceModel, message, rawValue)
                }
            }
        }

        override fun onStartScan() {
            RsLog.logConnection("RsBleManager onStartScan")
            postWrapped {
                callbacks.copyList().forEach {
                    it.onStartScan()
                }
            }
        }

    }

    /**
     * Created on first access to RsBleManager, which runs FeasyBle's init and registers it with
     * the central API.
     */
    private var feasyBle: FeasyBle = FeasyBle(callback)

    /**
     * Logs onStopScan but notifies listeners with onConnectTimeout. It runs either when the
     * handler fires after a scan's timeout or directly from stopScan.
     */
    private val connectTimeoutWatch = Runnable {
        RsLog.logConnection("RsBleManager onStopScan")
        postWrapped {
            callbacks.copyList().forEach {
                it.onConnectTimeout()
            }
        }
    }

    fun startScan(timeoutMs: Long = 5000L) {
        // Removing the pending watch first means each call restarts the window. Example: start at
        // 0 ms with 5000 ms, then start again at 3000 ms, and the timeout moves from 5000 ms to
        // 8000 ms.
        handler.removeCallbacks(connectTimeoutWatch)
        handler.postDelayed(connectTimeoutWatch, timeoutMs)
        feasyBle.startScan(timeoutMs)
    }

    fun addCallback(callback: RsBleCallback) {
        callbacks.add(callback)
    }

    @SuppressLint("MissingPermission")
    fun connect(address: String) {
        feasyBle.connect(address)
    }

    fun disconnect() {
        feasyBle.disconnect()
    }

    /**
     * FeasyBle builds this from the last stored gatt, which is kept after a disconnect, so the
     * result may describe a device that is no longer connected.
     */
    fun getConnectedDevice() : BleDeviceModel?{
        return feasyBle.getCurrentDevice()
    }

    @SuppressLint("MissingPermission")
    fun isConnected(address: String): Boolean {
        return feasyBle.isConnected(address)
    }

    fun sendMessage(message: String) {
        feasyBle.sendMessage(message)
    }

    fun sendBytes(message: ByteArray) {
        feasyBle.sendBytes(message)
    }

    @SuppressLint("MissingPermission")
    fun stopScan() {
        isScanning = false
        feasyBle.stopScan()
        // The pending timer is cancelled before the watch is run directly, so one stopScan gives
        // listeners a single onConnectTimeout round instead of a second, later one.
        handler.removeCallbacks(connectTimeoutWatch)
        connectTimeoutWatch.run()
    }

}
