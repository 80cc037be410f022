/*
 * Bridges the app's IBle interface to Android's Bluetooth stack by wiring a scanner, a connector,
 * a GATT manager and a data-transfer manager through private listener objects. Scan and connection
 * events flow from the scanner and connector into RsBleCallback, while GATT events feed
 * DataTransferManager, whose decoded results come back through dataListener to the same callback.
 * After service discovery, characteristic lookup runs before the MTU request, and a successful MTU
 * reply sets the transfer size. When the adapter is absent, scanner and connector stay null and
 * every public call degrades to a log line or a stop-scan report.
 */
package com.lansaren.android.ble.rsble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.lansaren.android.base.RsBase
import com.lansaren.android.ble.BleDeviceModel
import com.lansaren.android.ble.IBle
import com.lansaren.android.ble.RsBleCallback
import com.lansaren.android.log.RsLog

class RsNativeBle(private val callback: RsBleCallback) : IBle {

    private val context: Context = RsBase.getContext()
    /**
     * Null when the device has no Bluetooth adapter; init uses this to decide whether scanner and
     * connector exist.
     */
    private val bluetoothAdapter: BluetoothAdapter? = BluetoothUtils.getAdapter(context)
    private val scanner: RsBluetoothScanner?
    private val connector: RsBluetoothConnector?
    private val gattManager: RsGattManager = RsGattManager()
    /**
     * Lazy, but first touched by setListener in init, so it is in practice built during
     * construction with the shared gattManager.
     */
    private val dataManager: DataTransferManager by lazy { DataTransferManager(gattManager) }

    /**
     * Set only by connectionListener; dataListener uses it as the gate for delivering received
     * data.
     */
    private var connectedDevice: BleDeviceModel? = null

    private val scannerListener = object : RsBluetoothScanner.ScanListener {
        override fun onDeviceFound(device: BleDeviceModel) {
            RsLog.I("RsNativeBle onDeviceFound: $device")
            callback.onDeviceFound(device)
        }

        override fun onScanStarted() {
            RsLog.I("RsNativeBle onScanStarted")
            callback.onStartScan()
        }

        override fun onScanStopped() {
            RsLog.I("RsNativeBle onScanStopped")
            callback.onStopScan()
        }

        // A scan failure is reported as an ordinary stop, so callers see the scan end but not the
        // code or message.
        override fun onScanFailed(i: Int, errorMessage: String) {
            RsLog.I("RsNativeBle onScanFailed: code=$i, message=$errorMessage")
            callback.onStopScan()
        }
    }

    private val connectionListener = object : RsBluetoothConnector.ConnectionListener {
        override fun onConnected(deviceModel: BleDeviceModel) {
            RsLog.I("RsNativeBle onConnected: $deviceModel")
            connectedDevice = deviceModel
            callback.onConnected(deviceModel)
        }

        override fun onDisconnected(deviceModel: BleDeviceModel) {
            RsLog.I("RsNativeBle onDisconnected: $deviceModel")
            connectedDevice = null
            // Clears transfer state so a later connection does not continue a half-finished
            // exchange.
            dataManager.reset()
            callback.onDisconnected(deviceModel)
        }

        override fun onConnectFailed(deviceModel: BleDeviceModel, errorMessage: String) {
            RsLog.I("RsNativeBle onConnectionFailed: $deviceModel, error=$errorMessage")
            // A failed attempt is reported through onDisconnect, the same callback as a real
            // disconnect.
            connectedDevice = null
            callback.onDisconnected(deviceModel)
        }
    }

    private val gattOperationListener = object : RsGattManager.GattOperationListener {
        // Characteristics are located before the 512-byte MTU request, so the data manager knows
        // its endpoints before any MTU reply arrives.
        override fun onServicesDiscovered(services: List<BluetoothGattService>) {
            RsLog.I("RsNativeBle onServicesDiscovered: ${services.size} services")
            dataManager.findCharacteristicsAlternative(services)
            gattManager.requestMtu(512)
        }

        override fun onCharacteristicNotified(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            RsLog.I("RsNativeBle onCharacteristicChanged: ${value.size} bytes")
            dataManager.onDataReceived(value)
        }

        override fun onCharacteristicRead(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            RsLog.I("RsNativeBle onCharacteristicRead: ${value.size} bytes")
        }

        override fun onCharacteristicWritten(characteristic: BluetoothGattCharacteristic, success: Boolean) {
            RsLog.I("RsNativeBle onCharacteristicWrite: success=$success")
            dataManager.onDataWritten(success)
        }

        override fun onDescriptorWritten(characteristic: BluetoothGattCharacteristic, success: Boolean) {
            RsLog.I("RsNativeBle onNotificationEnabled: success=$success")
        }

        // On failure setMtu is not called, so the data manager keeps whatever MTU it already had.
        override fun onMtuChanged(mtu: Int, success: Boolean) {
            RsLog.I("RsNativeBle onMtuChanged: mtu=$mtu, success=$success")
            if (success) {
                dataManager.setMtu(mtu)
            }
        }
    }

    private val dataListener = object : DataTransferManager.DataListener {
        override fun onData(data: ByteArray) {
            RsLog.I("RsNativeBle onDataReceived: ${data.size} bytes")
            // Bytes are offered as UTF-8 text, with a hex string from BluetoothUtils as the
            // fallback content; the raw bytes are passed along as well.
            val content = try {
                String(data, Charsets.UTF_8)
            } catch (e: Exception) {
                BluetoothUtils.bytesToHex(data)
            }
            // Data that arrives while no connected device is recorded is logged and dropped, never
            // passed to the callback.
            connectedDevice?.let {
                callback.onMessageReceived(it, content, data)
            }
        }

        override fun onWriteResult(success: Boolean) {
            RsLog.I("RsNativeBle onDataSent: success=$success")
        }
    }

    /**
     * Runs after the listener properties above are built, because Kotlin runs property
     * initializers and init blocks in source order.
     */
    init {
        RsLog.I("RsNativeBle init: adapter=${bluetoothAdapter != null}")

        // Both vals must be assigned on every path; with no adapter they stay null and scan,
        // connect and the queries fall back to their null branches.
        if (bluetoothAdapter == null) {
            scanner = null
            connector = null
        } else {
            scanner = RsBluetoothScanner(context, bluetoothAdapter).apply {
                setScanListener(scannerListener)
            }
            connector = RsBluetoothConnector(context, bluetoothAdapter, gattManager).apply {
                setConnectionListener(connectionListener)
            }
        }

        dataManager.setListener(dataListener)
        gattManager.setListener(gattOperationListener)
    }

    fun scan(timeout: Long) {
        RsLog.I("RsNativeBle scan: timeout=$timeout")

        // Each early exit reports onStopScan, so a caller waiting on a scan always gets an end
        // event even when scanning never began.
        if (scanner == null) {
            RsLog.I("RsNativeBle scan: scanner is null")
            callback.onStopScan()
            return
        }

        if (!BluetoothUtils.isBluetoothEnabled(context)) {
            RsLog.I("RsNativeBle scan: bluetooth is not enabled")
            callback.onStopScan()
            return
        }

        if (!BluetoothUtils.hasScanPermission(context)) {
            RsLog.I("RsNativeBle scan: no scan permission")
            callback.onStopScan()
            return
        }

        scanner.startScan(timeout)
    }

    fun stopScan() {
        RsLog.I("RsNativeBle stopScan")
        scanner?.stopScan()
    }

    /**
     * Unlike scan, failed preconditions here only log; the callback hears nothing, so a caller
     * must not wait for onConnect or onDisconnect after them.
     */
    fun connect(address: String, name: String) {
        RsLog.I("RsNativeBle connect: address=$address")

        if (connector == null) {
            RsLog.I("RsNativeBle connect: connector is null")
            return
        }

        if (!BluetoothUtils.isBluetoothEnabled(context)) {
            RsLog.I("RsNativeBle connect: bluetooth is not enabled")
            return
        }

        if (!BluetoothUtils.hasConnectPermission(context)) {
            RsLog.I("RsNativeBle connect: no connect permission")
            return
        }

        connector.connect(address, name)
    }

    fun isConnected(address: String): Boolean {
        // Asks the connector about this address only; with no connector the answer is false.
        val result = connector?.isConnectedTo(address) ?: false
        RsLog.I("RsNativeBle isConnected($address): $result")
        return result
    }

    /**
     * Reports whether the connector holds any connection, regardless of address; sendMessage
     * relies on it.
     */
    fun isDeviceConnected(): Boolean {
        val result = connector?.isConnected() ?: false
        RsLog.I("RsNativeBle isConnected: $result")
        return result
    }

    fun getConnectedBleDevice(): BleDeviceModel? {
        val result = connector?.getConnectedModel()
        RsLog.I("RsNativeBle getConnectedBleDevice: $result")
        return result
    }

    fun disConnect() {
        RsLog.I("RsNativeBle disConnect")
        connector?.disconnect()
    }

    fun sendMessage(message: ByteArray) {
        RsLog.I("RsNativeBle sendMessage: ${message.size} bytes")

        // The gate is the connector's state, not connectedDevice, so a send is refused while the
        // connector is not connected.
        if (!isDeviceConnected()) {
            RsLog.I("RsNativeBle sendMessage: not connected")
            return
        }

        dataManager.sendData(message)
    }

    /**
     * Encodes the text as UTF-8 and delegates to the byte overload; any exception is logged and
     * not rethrown.
     */
    fun sendMessage(message: String) {
        RsLog.I("RsNativeBle sendMessage: message=$message")
        try {
            sendMessage(message.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            RsLog.I("RsNativeBle sendMessage error: ${e.message}")
        }
    }

    companion object
}
