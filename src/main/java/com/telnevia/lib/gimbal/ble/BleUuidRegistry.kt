/*
 * Keeps the GATT UUID set of each gimbal type, keyed by the uuidType of a device's properties. It
 * also holds the fixed service UUIDs used when locating characteristics.
 */
package com.telnevia.lib.gimbal.ble

import android.util.SparseArray
import cn.wandersnail.ble.Device
import java.util.UUID

internal object BleUuidRegistry {
    /** The object itself, as some callers name it. */
    val instance get() = this

    /**
     * Callers fill this through getProfiles, which returns this same array rather than a copy.
     */
    private val profiles = SparseArray<BleUuidProfile>()

    val genericAccessServiceUuid: UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb")

    val deviceNameCharacteristicUuid: UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb")

    val primaryServiceUuid: UUID = UUID(23296205844446L, 1523193452336828707L)

    val secondaryServiceUuid: UUID = UUID(279658205548544L, -9223371485494954757L)

    fun getProfiles(): SparseArray<BleUuidProfile> {
        return profiles
    }

    fun getReadUuid(device: Device?): UUID {
        val profile = profiles[getProfileKey(device)]
        // With no profile for the key, each getter returns a new random UUID, so two calls give
        // different values.
        return if (profile != null) profile.readUuid else UUID.randomUUID()
    }

    fun getWriteUuid(device: Device?): UUID {
        val profile = profiles[getProfileKey(device)]
        return if (profile != null) profile.writeUuid else UUID.randomUUID()
    }

    fun getNotifyUuid(device: Device?): UUID {
        val profile = profiles[getProfileKey(device)]
        return if (profile != null) profile.notifyUuid else UUID.randomUUID()
    }

    fun getIndicateUuid(device: Device?): UUID {
        val profile = profiles[getProfileKey(device)]
        return if (profile != null) profile.indicateUuid else UUID.randomUUID()
    }

    /**
     * True only for the two gimbal service UUIDs, not for the generic access service.
     */
    fun isKnownServiceUuid(uuid: UUID): Boolean {
        return uuid == primaryServiceUuid || uuid == secondaryServiceUuid
    }

    fun getProfileKey(device: Device?): Int {
        // Null and non-BleDevice devices use key 0, so they share whatever profile is stored under
        // 0.
        return if (device is BleDevice) {
            device.properties.uuidType
        } else {
            0
        }
    }
}
