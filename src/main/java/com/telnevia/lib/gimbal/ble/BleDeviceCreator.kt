/*
 * Decides, for each scan result EasyBLE reports, whether it becomes a BleDevice. create reads the
 * complete local name from the raw advertisement and checks the advertised service UUIDs against
 * BleUuidRegistry to set OTA mode. isSupportedDevice then matches the name against regular or OTA
 * patterns through BlePropertiesFinder. It also asks the global BleConfig whether that model is
 * searchable.
 */
package com.telnevia.lib.gimbal.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.DeviceCreator
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.property.Properties
import java.nio.ByteBuffer

class BleDeviceCreator : DeviceCreator {

    /**
     * A regular-mode device whose name matches only an OTA pattern is switched to OTA mode as a
     * side effect. That change stays even if the config check below returns false.
     */
    fun isSupportedDevice(bleDevice: BleDevice): Boolean {
        val properties: Properties = if (bleDevice.otaMode) {
            //OTA模式
            BlePropertiesFinder.findByOtaName(bleDevice.getName())
                ?: return false
        } else {
            //常规模式
            BlePropertiesFinder.findByBleName(bleDevice.getName()) ?: run {
                val otaProperties = BlePropertiesFinder.findByOtaName(bleDevice.getName()) ?: return false
                bleDevice.otaMode = true
                otaProperties
            }
        }

        // Precondition: the communicator plugged into Gimbal must supply a BleConfig, otherwise
        // this cast throws ClassCastException.
        val bleConfig: BleConfig = Gimbal.instance.config as BleConfig
        return bleConfig.isSearchable(properties.model)
    }

    @Suppress("DEPRECATION")
    override fun create(device: BluetoothDevice, scanResult: ScanResult?): Device? {
        var isOtaMode = false
        var productName = ""
        val scanRecord = scanResult?.scanRecord
        try {
            scanRecord?.let {
                scanRecord.bytes?.let { bytes ->
                    val buffer = ByteBuffer.wrap(bytes)
                    // Each advertising structure is a length byte that counts the type byte plus
                    // payload, then the type, then the payload. For example, bytes 05 09 41 42 43
                    // 44 give length 5, type 0x09 and a 4-byte payload.
                    while (true) {
                        //读取类型和字节长度
                        if (buffer.remaining() == 0) break
                        val length = buffer.get().toInt() and 0xFF
                        if (buffer.remaining() == 0) break
                        val type = buffer.get().toInt() and 0xFF
                        //空数据或空记录，乱码数据，跳出循环
                        if (buffer.remaining() == 0 || length < 2) break
                        val data = ByteArray(length - 1)
                        // A length running past the record end throws BufferUnderflowException,
                        // which the catch below absorbs.
                        buffer.get(data)
                        if (type == 0x09) {  //完整名称
                            productName = String(data).trim()
                            break
                        }
                    }
                }
                // OTA mode comes from any advertised service UUID the registry knows, independent
                // of the name.
                if (scanRecord.serviceUuids?.any { BleUuidRegistry.isKnownServiceUuid(it.uuid) } == true) {
                    isOtaMode = true
                }
            }
        } catch (e: Exception) {
            // Parse errors are only printed. The device still goes through the support check with
            // its system name.
            e.printStackTrace()
        }
        val bleDevice = BleDevice(device).apply {
            this.otaMode = isOtaMode
        }
        // The device's own name is tried first. On failure it is overwritten with the advertised
        // name and checked again, carrying over any otaMode flip from the first attempt.
        if (isSupportedDevice(bleDevice) || run {
                bleDevice.name = productName
                isSupportedDevice(bleDevice)
            }) {
            return bleDevice
        }
        return null
    }
}
