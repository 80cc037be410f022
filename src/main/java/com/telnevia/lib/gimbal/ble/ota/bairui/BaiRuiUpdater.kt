/*
 * Runs a firmware update through BleBaseAdapter instead of the EasyBLE connection the app normally
 * holds. doStart frees the EasyBLE connection and hands the device address to connectToAddress.
 * When the device is not already in OTA mode, doStart first checks for the ff10 service.
 * connectToAddress reads the whole firmware file into memory, reports the start, launches startOta
 * with BrOtaCallback and arms a 20 second timeout. BrOtaCallback relays connection, progress and
 * raw GATT events to callback, and it stops the adapter on both success and failure.
 */
package com.telnevia.lib.gimbal.ble.ota.bairui

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import cn.wandersnail.ble.EasyBLE
import com.telnevia.lib.gimbal.ble.ota.BleUpdater
import com.telnevia.lib.gimbal.ble.ota.OtaIncludeOriginDataCallback
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.io.RandomAccessFile
import java.util.UUID

internal class BaiRuiUpdater(
    context: Context,
    device: GimbalDevice,
    firmware: Firmware
) : BleUpdater(
    context,
    device,
    firmware
) {
    private val otaCallback = BrOtaCallback()
    private var bleAdapter: BleBaseAdapter? = null
    /**
     * Fails the update if no progress report arrives within the delay posted in connectToAddress.
     */
    private val timeoutRunnable = Runnable {
        onFail("OTA超时退出")
    }

    override fun cancel() {
        super.cancel()
        stopAdapter()
    }

    override fun doStart() {
        val address: String
        // In OTA mode the address is used without a service check. Otherwise a live connection
        // that exposes service ff10 is required, and it is released so the adapter can connect on
        // its own.
        if (bleDevice.otaMode) {
            EasyBLE.getInstance().releaseConnection(bleDevice)
            address = bleDevice.address
        } else {
            val connection = EasyBLE.getInstance().getConnection(bleDevice)
            if (connection == null) {
                onFail("设备未连接")
                return
            } else {
                if (connection.getService(UUID.fromString("0000ff10-0000-1000-8000-00805f9b34fb")) == null) {
                    onFail("没有发现OTA服务")
                    return
                }
                logd("APP主动断开连接，准备切换到百瑞SDK连接")
                connection.release()
                address = connection.device.address
            }
        }
        connectToAddress(address)
    }

    private fun connectToAddress(address: String) {
        // A throwaway adapter created with a null context is released before the one built with
        // context is used.
        bleAdapter = BleBaseAdapter.create(null)
        bleAdapter?.release()
        bleAdapter = BleBaseAdapter.create(context)
        val device = EasyBLE.getInstance().bluetoothAdapter?.getRemoteDevice(address)
        if (device == null) {
            onFail("蓝牙适配器为null")
            return
        }
        val otaDevice = MyBluetoothDevice(device)
        otaDevice.mode = MyBluetoothDevice.MODE_OTA
        val firmwareFile = firmware.getFile(context)!!
        // The whole image is held in one array sized from the file length and passed to startOta
        // in a single call.
        val data = ByteArray(firmwareFile.length().toInt())
        try {
            val raf = RandomAccessFile(firmwareFile, "r")
            raf.readFully(data)
            raf.close()
        } catch (e: Exception) {
            onFail("固件数据提取错误：${e.message}")
            return
        }
        // State becomes 1 only after the device and the firmware data are ready; any earlier
        // return leaves it unchanged.
        state = 1
        postToMain {
            callback?.onStart()
        }
        bleAdapter!!.startOta(otaDevice, data, otaCallback)
        // The first onOTAProgress clears this timeout, so it bounds only the wait before the first
        // progress report.
        handler?.postDelayed(timeoutRunnable, 20 * 1000L)
    }

    private fun stopAdapter() {
        // Called from cancel, onOTAFail and onOTASuccess; exceptions from stop are swallowed so
        // those paths still run to the end.
        try {
            bleAdapter?.stop()
        } catch (e: Exception) {
            // errors while stopping are ignored
        }
    }

    override fun updateProgressToComplete() {
    }

    override fun onDataReceive(data: ByteArray) {
    }

    /**
     * The adapter is released and cleared before the base class releases its own state, so the
     * next start builds a fresh one.
     */
    override fun release() {
        bleAdapter?.release()
        bleAdapter = null
        super.release()
    }

    private inner class BrOtaCallback: BluetoothIBridgeOTA.Callback {
        /**
         * Raw GATT events reach callback only when it implements OtaIncludeOriginDataCallback;
         * otherwise they are dropped.
         */
        override fun onCharacteristicChanged(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?
        ) {
            (callback as? OtaIncludeOriginDataCallback)?.onCharacteristicChanged(gatt, characteristic)
        }

        override fun onCharacteristicWrite(
            gatt: BluetoothGatt?,
            characteristic: BluetoothGattCharacteristic?,
            status: Int
        ) {
            (callback as? OtaIncludeOriginDataCallback)?.onCharacteristicWrite(gatt, characteristic, status)
        }

        override fun onConnect() {
            postToMain {
                callback?.onConnectionStateChange(2)
            }
        }

        override fun onDisconnect() {
            postToMain {
                callback?.onConnectionStateChange(3)
            }
        }

        override fun onOTAFail(errorCode: Int) {
            stopAdapter()
            // The adapter is stopped in every case, but onFail is called only while isUpdating is
            // still true.
            if (isUpdating) {
                onFail("errorCode=$errorCode")
            }
        }

        override fun onOTAProgress(progress: Int) {
            handler?.removeCallbacks(timeoutRunnable)
            onProgress {
                callback?.onProgress(progress, 100)
            }
        }

        override fun onOTASuccess() {
            postToMain {
                callback?.onProgress(100, 100)
            }
            onCompleted()
            stopAdapter()
        }

        override fun onServiceDiscover() {
            logd("成功发现OTA服务")
        }
    }
}
