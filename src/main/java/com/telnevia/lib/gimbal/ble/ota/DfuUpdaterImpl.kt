/*
 * Runs a firmware update through the Nordic DFU service. In OTA mode doStart launches DFU at once.
 * Otherwise it drops the gimbal connection, scans for a derived DFU address, asks the callback to
 * switch the device to OTA mode, and starts DFU when that address appears. Progress, completion,
 * errors and aborts come back through DfuListener, which is registered at construction and
 * unregistered in release.
 */
package com.telnevia.lib.gimbal.ble.ota

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.callback.ScanListener
import com.telnevia.lib.gimbal.callback.ProgressCallback
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.util.Locale
import no.nordicsemi.android.dfu.DfuLogListener
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

/**
 * DFU升级的实现
 */
internal class DfuUpdaterImpl(context: Context, device: GimbalDevice, firmware: Firmware) : BleUpdater(context, device, firmware), DfuUpdater {
    private val deviceAddress: String
    private var deviceName: String? = null
    private val dfuListener = DfuListener()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val scanListener = DeviceScanListener()
    /**
     * True while waiting for the DFU address to be advertised; it keeps the scan restarting and is
     * cleared on a match or by cleanUp.
     */
    private var scanPending = false
    /**
     * Set only when startDfu launches the service; while null, cancel tears down directly.
     */
    var serviceController: DfuServiceController? = null
    /**
     * These four stay null unless their setter is called, and null ones are not passed to the
     * initiator, leaving its defaults.
     */
    private var forceDfu: Boolean? = null
    private var keepBond: Boolean? = null
    private var packetsReceiptNotificationsEnabled: Boolean? = null
    private var packetsReceiptNotificationsValue: Int? = null

    init {
        // Outside OTA mode the last octet of the 17-character colon form is incremented with
        // wrap-around: for AA:BB:CC:DD:EE:FF it keeps AA:BB:CC:DD:EE: and computes FF+1=0x100,
        // masked to 0x00, giving AA:BB:CC:DD:EE:00.
        deviceAddress = if (bleDevice.otaMode) {
            bleDevice.address
        } else {
            // 非OTA模式时，DFU地址为设备地址最后一个字节加1
            (bleDevice.address.substring(0, 15) + String.format(Locale.US, "%02X", Integer.parseInt(bleDevice.address.substring(15), 16) + 1 and 0xff))
        }
        // Outside OTA mode the name stays null until the scan finds the DFU address.
        if (bleDevice.otaMode) {
            deviceName = bleDevice.name
        }
        DfuServiceListenerHelper.registerProgressListener(this.context, dfuListener)
        DfuServiceListenerHelper.registerLogListener(this.context, dfuListener)
    }

    private object StartScanTask : Runnable {
        override fun run() {
            EasyBLE.getInstance().startScan()
        }
    }

    internal inner class DeviceScanListener : ScanListener {
        override fun onScanError(errorCode: Int, errorMsg: String) {}
        override fun onScanStart() {}
        /**
         * Only a result matching the derived address while pending is used; pending is cleared
         * before stopScan, so the resulting onScanStop does not schedule a restart.
         */
        override fun onScanResult(device: Device, connectable: Boolean) {
            if (scanPending) {
                if (deviceAddress == device.address) {
                    scanPending = false
                    deviceName = device.name
                    EasyBLE.getInstance().removeScanListener(this)
                    EasyBLE.getInstance().stopScan()
                    startDfu()
                }
            }
        }

        override fun onScanStop() {
            // A scan that stops before the device shows up is restarted after one second,
            // repeating until a match or cleanUp.
            if (scanPending) {
                mainHandler.postDelayed(StartScanTask, 1000)
            }
        }
    }

    override fun release() {
        super.release()
        DfuServiceListenerHelper.unregisterProgressListener(context, dfuListener)
        DfuServiceListenerHelper.unregisterLogListener(context, dfuListener)
    }

    override fun onDataReceive(data: ByteArray) {

    }

    override fun doStart() {
        if (bleDevice.otaMode) {
            startDfu()
        } else {
            // 先断开云台的连接
            EasyBLE.getInstance().releaseConnection(bleDevice)
            // Pending is set and the listener added before scanning begins, so no early result is
            // missed.
            scanPending = true
            EasyBLE.getInstance().addScanListener(scanListener)
            EasyBLE.getInstance().startScan()
            // 通知需要将设备切换到OTA模式
            if (callback is OtaModeRequiredCallback) {
                // Posted so the callback runs on the main thread.
                mainHandler.post { (callback as OtaModeRequiredCallback).onOtaModeRequired() }
            }
        }
    }

    override fun cancel() {
        super.cancel()
        // Before DFU has started there is no controller to abort, so the pending scan and service
        // are torn down here instead.
        serviceController?.abort()
        if (serviceController == null) {
            cleanUp()
        }
    }

    /**
     * Stops the scan wait and DfuService; reached from cancel before start, and on abort, error
     * and completion.
     */
    private fun cleanUp() {
        scanPending = false
        EasyBLE.getInstance().removeScanListener(scanListener)
        context.stopService(Intent(context, DfuService::class.java))
    }

    private fun startDfu() {
        // A missing or null file fails the update without touching the connection.
        val file = firmware.getFile(context)
        if (file?.exists() == true) {
            EasyBLE.getInstance().releaseConnection(bleDevice)
            state = 1
            mainHandler.post { callback?.onStart() }
            val starter = DfuServiceInitiator(deviceAddress).apply {
                forceDfu?.let { setForceDfu(it) }
                keepBond?.let { setKeepBond(it) }
                packetsReceiptNotificationsEnabled?.let { setPacketsReceiptNotificationsEnabled(it) }
                packetsReceiptNotificationsValue?.let { setPacketsReceiptNotificationsValue(it) }
                if (Build.VERSION.SDK_INT >= 26) {
                    DfuServiceInitiator.createDfuNotificationChannel(context)
                }
                // Notifications from the DFU service are disabled; progress reaches the app
                // through DfuListener.
                setDisableNotification(true)
                setDeviceName(deviceName)
                setZip(file.absolutePath)
            }
            serviceController = starter.start(context, DfuService::class.java)
        } else {
            onFail("固件文件校验错误", "固件文件不存在")
        }
    }

    internal inner class DfuListener : DfuProgressListener, DfuLogListener {
        override fun onDeviceConnected(address: String) {
            callback?.onConnectionStateChange(2)
        }

        override fun onDeviceConnecting(address: String) {
            callback?.onConnectionStateChange(1)
        }

        override fun onDeviceDisconnected(address: String) {
            callback?.onConnectionStateChange(3)
        }

        override fun onDeviceDisconnecting(address: String?) {
            logd("正在断开连接...")
        }

        override fun onDfuAborted(address: String) {
            cleanUp()
            // cleanUp runs first; cancel is called only if the updater still counts as updating.
            if (this@DfuUpdaterImpl.isUpdating) {
                this@DfuUpdaterImpl.cancel()
            }
        }

        override fun onDfuCompleted(address: String) {
            (callback as ProgressCallback?)?.onProgress(100, 100)
            onCompleted()
            cleanUp()
        }

        override fun onDfuProcessStarted(address: String) {

        }

        override fun onDfuProcessStarting(address: String) {
            logd("正在开始DFU...")
        }

        override fun onEnablingDfuMode(address: String) {
            logd("正在开始bootloader...")
        }

        override fun onError(address: String, error: Int, errorType: Int, message: String?) {
            cleanUp()
            // The error code, type and message are joined into the failure text, reported only
            // while an update is running.
            if (this@DfuUpdaterImpl.isUpdating) {
                onFail("error=$error，errorType=$errorType，msg=$message")
            }
        }

        override fun onFirmwareValidating(address: String) {
            logd("正在校验固件...")
        }

        override fun onLogEvent(address: String?, level: Int, message: String?) {
            if (message?.isNotEmpty() == true) {
                logd(message)
            }
        }

        override fun onProgressChanged(address: String, percent: Int, speed: Float, avgSpeed: Float, currentPart: Int, partsTotal: Int) {
            // percent is already on a 0 to 100 scale, so it is passed with a fixed total of 100.
            onProgress {
                (callback as ProgressCallback?)?.onProgress(percent, 100)
            }
        }
    }

    /**
     * These setters only store the value; it takes effect at the next startDfu.
     */
    override fun setForceDfu(forceDfu: Boolean) {
        this.forceDfu = forceDfu
    }

    override fun setKeepBond(keepBond: Boolean) {
        this.keepBond = keepBond
    }

    override fun setPacketsReceiptNotificationsEnabled(enable: Boolean) {
        packetsReceiptNotificationsEnabled = enable
    }

    override fun setPacketsReceiptNotificationsValue(value: Int) {
        packetsReceiptNotificationsValue = value
    }

    override fun updateProgressToComplete() {

    }
}
