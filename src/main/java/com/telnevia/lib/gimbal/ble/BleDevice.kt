/*
 * Android BLE device that also acts as a GimbalDevice, adding gimbal properties, firmware checks
 * and parcel support to the EasyBLE Device. Properties are looked up by the device name, in the
 * OTA name table when otaMode is set, and a match is cached. Firmware versions come from Gimbal's
 * per-device cache, and isPropertySupported compares them with a property's minimums. The parcel
 * form appends the otaMode flag after the base Device fields, and the Parcel constructor reads
 * them back in the same order.
 */
package com.telnevia.lib.gimbal.ble

import android.bluetooth.BluetoothDevice
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import cn.wandersnail.ble.Device
import cn.wandersnail.commons.util.VersionUtils
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.entity.Firmware
import com.telnevia.lib.gimbal.entity.FirmwareVersion
import com.telnevia.lib.gimbal.property.Property
import com.telnevia.lib.gimbal.transport.GimbalDevice

@Keep
class BleDevice : Device, GimbalDevice, Parcelable {
    constructor(originDevice: BluetoothDevice) : super(originDevice)
    /**
     * The read order must mirror what the base Device and writeToParcel write: the BluetoothDevice
     * first, then the base fields, then the otaMode int.
     */
    constructor(source: Parcel) : this(
        source.readParcelable<BluetoothDevice>(BluetoothDevice::class.java.classLoader)!!
    ) {
        readFromParcel(source)
        this.otaMode = source.readInt() == 1
    }

    /**
     * Stays null until a lookup finds a match, so a failed lookup is retried on every call.
     */
    private var cachedProperties: BleProperties? = null
    /**
     * Changing otaMode after properties were cached does not change the cached result.
     */
    var otaMode = false
        internal set

    override fun getProperties(): BleProperties {
        if (cachedProperties != null) {
            return cachedProperties!!
        }
        val properties = if (otaMode) {
            BlePropertiesFinder.instance.findByOtaName(name)
        } else {
            BlePropertiesFinder.instance.findByBleName(name)
        }?.clone()
        cachedProperties = properties
        // When no entry matches, a new default BleProperties is returned each time and nothing is
        // cached.
        return properties ?: BleProperties()
    }

    /**
     * A missing firmware version counts as an empty string. An empty minimum is replaced by the
     * device's own version, so that comparison always passes. Example: gimbal version 1.3.0 with
     * no gimbal minimum compares 1.3.0 with 1.3.0.
     */
    override fun isPropertySupported(property: Property?): Boolean {
        if (property == null || !property.isSupported) {
            return false
        }
        val cache = Gimbal.instance.getCache(this)
        var gimbalVersion = cache.getFirmwareVersion(Firmware.Type.GIMBAL)?.versionName() ?: ""
        var bluetoothVersion = cache.getFirmwareVersion(Firmware.Type.BLUETOOTH)?.versionName() ?: ""
        var keyboardVersion = cache.getFirmwareVersion(Firmware.Type.KEYBOARD)?.versionName() ?: ""
        val minGimbalVersion = property.minGimbalVersion.ifEmpty { gimbalVersion }
        // With multi-firmware keyboards, the minimum depends on the keyboard type, so an unknown
        // type means the property is not supported.
        val minKeyboardVersion = if (properties.firmwareProperty.isKeyboardMultiFirmware) {
            if (cache.keyboardFirmwareType == null) {
                // 键盘是多固件版本，但当前键盘类型为空，直接返回不支持即可
                return false
            } else {
                val keyboardType = cache.keyboardFirmwareType!!
                property.getMinKeyboardVersion(keyboardType)
            }
        } else {
            property.getMinKeyboardVersion()
        }
        val minKeyboardVer = minKeyboardVersion.ifEmpty { keyboardVersion }
        val minBleVersion = property.minBluetoothVersion.ifEmpty { bluetoothVersion }
        // An unknown device version fails whenever that component has a minimum. Example: gimbal
        // version "" with a minimum of 1.2 returns false.
        if ((gimbalVersion.isEmpty() && minGimbalVersion.isNotEmpty()) ||
            (keyboardVersion.isEmpty() && minKeyboardVer.isNotEmpty()) ||
            (bluetoothVersion.isEmpty() && minBleVersion.isNotEmpty())
        ) {
            return false
        }
        // All three components must be at or above their minimums. Example: gimbal 1.3.0 against a
        // minimum of 1.2.5 passes, but 1.2.0 does not.
        return VersionUtils.compare(gimbalVersion, minGimbalVersion, true) >= 0 &&
                VersionUtils.compare(keyboardVersion, minKeyboardVer, true) >= 0 &&
                VersionUtils.compare(bluetoothVersion, minBleVersion, true) >= 0
    }

    override fun getFirmwareVersion(firmwareType: Firmware.Type): FirmwareVersion? {
        return Gimbal.instance.getCache(this).getFirmwareVersion(firmwareType)
    }

    override fun getGimbalConnectionState(): Int {
        return ConnectionStateMapper.instance.toStateCode(connectionState)
    }

    /**
     * The id is "ble_" followed by the device address.
     */
    override fun getId() = "ble_$address"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // Written after the base fields, so the Parcel constructor reads it last.
        dest.writeInt(if (otaMode) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BleDevice> = object : Parcelable.Creator<BleDevice> {
            override fun createFromParcel(source: Parcel): BleDevice {
                return BleDevice(source)
            }

            override fun newArray(size: Int): Array<BleDevice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
