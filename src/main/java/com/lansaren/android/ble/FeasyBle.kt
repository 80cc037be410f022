/*
 * Wraps a BLE central API singleton. It initializes the API, registers one callback object with
 * it, and turns the API's connection, discovery, packet and scan events into BleDeviceModel values
 * for the RsBleCallback given at construction. Connect, disconnect, scan and send calls go
 * straight to the API, and any exception they throw is logged and swallowed, so callers never see
 * it. Each connect or disconnect event stores its BluetoothGatt, and later device models are built
 * from that stored gatt. lastDevice remembers the latest model with a non-empty name, so the name
 * can be reused when the gatt later reports none for the same address.
 */
package com.lansaren.android.ble

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.brinovia.ble.controler.FscBleCentralApiImp
import com.brinovia.ble.controler.FscBleCentralCallbacks
import com.brinovia.common.bean.ConnectType
import com.brinovia.common.bean.FscDevice
import com.lansaren.android.base.RsBase
import com.lansaren.android.log.RsLog

/**
 * Construction has side effects: init initializes the shared central API and registers this
 * instance's callbacks, so BLE events only start flowing once an instance exists.
 */
internal class FeasyBle(val callback: RsBleCallback) : IBle {
    private val tag: String = "feasyBle"
    /**
     * Holds the gatt from the most recent connect or disconnect event. It is never cleared, so
     * after a disconnect, getCurrentDevice and packetReceived still build models from that device.
     */
    private var gatt: BluetoothGatt? = null

    /**
     * Holds the most recent model whose name was non-empty. updateDevice and updateDeviceFromGatt
     * read it to fill in a missing name, and overwrite it whenever they produce a named model.
     */
    var lastDevice : BleDeviceModel?= null

    /**
     * The instance is cast to the implementation type, so construction throws ClassCastException
     * if getInstance returns any other type.
     */
    private var centralApi: FscBleCentralApiImp =
        FscBleCentralApiImp.getInstance(RsBase.application) as FscBleCentralApiImp


    init {
        // initialize() is evaluated inside the log string, so it runs whatever the logger does
        // with the text. Its result is only logged, and a false result does not stop the rest of
        // init.
        RsLog.logDefault("feasyBle initialize = ${centralApi.initialize()}")
        centralApi.isShowLog(true)
        centralApi.setCallbacks(object : FscBleCentralCallbacks {
            override fun atCommandCallBack(
                address: String?,
                command: String?,
                code: Int,
                extra: Int
            ) {
                super.atCommandCallBack(address, command, code, extra)
                RsLog.logDefault("$tag atCommandCallBack $address $command $code")

            }

            @SuppressLint("MissingPermission")
            override fun blePeripheralConnected(
                gatt: BluetoothGatt?,
                address: String?,
                type: ConnectType?
            ) {
                super.blePeripheralConnected(gatt, address, type)
                RsLog.logDefault("$tag blePeripheralConnected $gatt $address")
                // A null gatt produces no onConnected, so listeners only hear of connections that
                // the library reports with a gatt.
                if (gatt != null) {
                    this@FeasyBle.gatt = gatt
                    // The device argument is null, so the name and address come only from
                    // gatt.device, with lastDevice as the fallback for the name.
                    callback.onConnected(updateDevice(gatt, null))
                }
            }

            @SuppressLint("MissingPermission")
            override fun blePeripheralDisconnected(
                gatt: BluetoothGatt?,
                address: String?,
                code: Int
            ) {
                super.blePeripheralDisconnected(gatt, address, code)
                RsLog.logDefault("$tag blePeripheralDisonnected $gatt $address")
                if (gatt != null) {
                    // The disconnected gatt is stored rather than cleared, and the model passed to
                    // onDisconnected is resolved the same way as on connect.
                    this@FeasyBle.gatt = gatt
                    callback.onDisconnected(updateDeviceFromGatt(gatt))
                }
            }

            override fun blePeripheralFound(device: FscDevice?, code: Int, bytes: ByteArray?) {
                super.blePeripheralFound(device, code, bytes)

                // Devices with a null name are dropped and never reach onDeviceFound. The let
                // block only runs when device is non-null, which is why the !! on the next line
                // holds.
                device?.name?.let { name ->
                    val address = device!!.address
                    callback.onDeviceFound(BleDeviceModel(name, address))
                }

            }

            override fun characteristicForService(
                gatt: BluetoothGatt?,
                address: String?,
                service: BluetoothGattService?,
                characteristic: BluetoothGattCharacteristic?
            ) {
                super.characteristicForService(gatt, address, service, characteristic)
                RsLog.logDefault("$tag characteristicForService $gatt $address $service $characteristic")
            }

            override fun otaProgressUpdate(address: String?, progress: Float, code: Int) {
                super.otaProgressUpdate(address, progress, code)
                RsLog.logDefault("$tag otaProgressUpdate $address $progress")
            }

            override fun packetReceived(
                address: String?,
                name: String?,
                mac: String?,
                bytes: ByteArray?
            ) {
                super.packetReceived(address, name, mac, bytes)
                RsLog.logDefault("$tag packetReceived $address $name $mac  $bytes")
                // The model comes from the stored gatt field, not from a parameter, so it names
                // the device from the last connect or disconnect event. The message is the
                // packet's name when that is non-empty, otherwise mac, otherwise an empty string
                // (a null name with mac "M" gives "M"). rawValue is passed through as received and
                // may be null.
                callback.onMessageReceived(
                    updateDevice(gatt, null),
                    (name.takeIf { !it.isNullOrEmpty() } ?: mac.orEmpty()),
                    bytes
                )
            }

            override fun readResponse(
                address: String?,
                characteristic: BluetoothGattCharacteristic?,
                name: String?,
                mac: String?,
                bytes: ByteArray?
            ) {
                super.readResponse(address, characteristic, name, mac, bytes)
                RsLog.logDefault("$tag readResponse $address $characteristic $name $mac $bytes")
            }

            override fun sendPacketProgress(address: String?, code: Int, bytes: ByteArray?) {
                super.sendPacketProgress(address, code, bytes)
                RsLog.logDefault("$tag sendPacketProgress $address $code $bytes")
            }

            override fun servicesFound(
                gatt: BluetoothGatt?,
                address: String?,
                list: MutableList<BluetoothGattService>?
            ) {
                super.servicesFound(gatt, address, list)
                RsLog.logDefault("$tag servicesFound $gatt $address $list")
            }

            override fun startScan() {
                RsLog.logDefault("$tag startScan")
                callback.onStartScan()
            }

            override fun stopScan() {
                RsLog.logDefault("$tag stopScan")
                // The library's scan stop is reported as onConnectTimeout. RsBleManager's
                // forwarding onConnectTimeout is empty, so its listeners get timeouts only from
                // its own timer.
                callback.onConnectTimeout()
            }
        })
    }

    fun connect(address: String) {
        try {
            RsLog.logDefault("$tag connect $address")
            // The address is passed on as given. The outcome arrives later only through
            // blePeripheralConnected or blePeripheralDisconnected; an exception here is just
            // logged.
            centralApi.connect(address, false)
        } catch (e: Exception) {
            RsLog.logDefault("connect 发生异常: $e")
        }
    }

    @SuppressLint("MissingPermission")
    fun disconnect() {
        try  {
            RsLog.logDefault("$tag disConnect")
           // No address is passed, so the central API decides which connection to drop.
           centralApi.disconnect()
        } catch (e: Exception) {
            RsLog.logDefault("disConnect 发生异常: $e")
        }
    }

    /**
     * Prefers the gatt's device address over the device argument. Returns an empty string when
     * both arguments are null or neither yields an address.
     */
    private fun resolveAddress(gatt: BluetoothGatt?, device: BluetoothDevice?): String {
        if (gatt == null && device == null) return ""
        val primaryAddress = gatt?.device?.address
        if (primaryAddress != null) {
            return gatt!!.device!!.address
        }
        device?.address?.let { return it }
        return ""
    }

    private fun updateDeviceFromGatt(gatt: BluetoothGatt?): BleDeviceModel {
        val resolvedName = resolveName(gatt, null)
        val resolvedAddress = resolveAddress(gatt, null)
        // Example: lastDevice is ("Sensor", X) and the gatt reports a null name with address X, so
        // resolvedName is empty and the name becomes "Sensor". If the address were Y instead, the
        // model would keep an empty name.
        val name = if (resolvedName.isEmpty() && lastDevice?.bleMac == resolvedAddress) {
            lastDevice?.bleName.orEmpty()
        } else {
            resolvedName
        }
        return BleDeviceModel(name, resolvedAddress).apply {
            // Only named models replace lastDevice, so an unnamed result never erases a remembered
            // name.
            if (!bleName.isNullOrEmpty()) {
                lastDevice = this
            }
        }
    }

    /**
     * Applies the same name recovery as updateDeviceFromGatt, but resolves the name and address
     * through the device argument when the gatt gives none.
     */
    private fun updateDevice(gatt: BluetoothGatt?, device: BluetoothDevice?): BleDeviceModel {
        val resolvedName = resolveName(gatt, device)
        val resolvedAddress = resolveAddress(gatt, device)
        val name = if (resolvedName.isEmpty() && lastDevice?.bleMac == resolvedAddress) {
            lastDevice?.bleName.orEmpty()
        } else {
            resolvedName
        }
        return BleDeviceModel(name, resolvedAddress).apply {
            if (!bleName.isNullOrEmpty()) {
                lastDevice = this
            }
        }
    }

    /**
     * Always returns a model. When no gatt has been stored and lastDevice does not match, both its
     * name and address are empty strings.
     */
    fun getCurrentDevice(): BleDeviceModel {
        return updateDeviceFromGatt(gatt)
    }

    @SuppressLint("MissingPermission")
    private fun resolveName(gatt: BluetoothGatt?, device: BluetoothDevice?): String {
        if (gatt == null && device == null) return ""
        val primaryName = gatt?.device?.name
        if (primaryName != null) {
            return primaryName
        }
        device?.name?.let { return it }
        return ""
    }

    /**
     * The answer comes from the central API for the given address, not from the stored gatt.
     * Unlike the other calls, this one has no try/catch, so an exception reaches the caller.
     */
    fun isConnected(address: String): Boolean {
        return if (getCurrentDevice() == null) {
            false
        } else {
            centralApi.isConnected(address)
        }
    }

    /**
     * timeoutMs is only logged here; RsBleManager enforces the timeout with its own handler timer.
     */
    fun startScan(timeoutMs: Long) {
        try {
            RsLog.logDefault("$tag scan $timeoutMs")
            centralApi.startScan()
        } catch (e: Exception) {
            RsLog.logDefault("startScan 发生异常: $e")
        }
    }

    fun sendMessage(message: String) {
        RsLog.logDefault("$tag sendMessage $message")
        try {
            // The text is encoded as UTF-8, so a non-ASCII character such as é is sent as two
            // bytes. No target address is given to the API.
            centralApi.send(message.toByteArray(Charsets.UTF_8))
        } catch (e: Exception) {
            RsLog.logDefault("$tag sendMessage $message error = ${e.message}")
        }
    }

    /**
     * Sends the array unchanged. Errors are logged under the sendMessage label and swallowed.
     */
    fun sendBytes(message: ByteArray) {
        RsLog.logDefault("$tag sendMessage $message")
        try {
            centralApi.send(message)
        } catch (e: Exception) {
            RsLog.logDefault("$tag sendMessage $message error = ${e.message}")
        }
    }

    /**
     * Only asks the API to stop. Listeners are notified of a stop by RsBleManager.stopScan, not
     * from here.
     */
    fun stopScan() {
        try {
            RsLog.logDefault("$tag stopScan")
            centralApi.stopScan()
        } catch (e: Exception) {
            RsLog.logDefault("stopScan 发生异常: $e")
        }
    }
}
