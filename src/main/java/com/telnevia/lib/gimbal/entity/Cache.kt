/*
 * Keeps the last values a gimbal device reported: firmware versions keyed by type, system params
 * grouped by group id, user params by id, and many nullable fields. The internal updateCache
 * overloads take incoming ids and values, send each to the matching setter or field, and log what
 * they stored. Readers use the getters, which return null when nothing is stored, or getCell,
 * which looks a value up by name. Nothing is filled in until the updates arrive, so every read can
 * return null.
 */
package com.telnevia.lib.gimbal.entity

import android.util.SparseArray
import android.util.SparseIntArray
import com.telnevia.lib.gimbal.Gimbal
import com.telnevia.lib.gimbal.data.CustomMotorStrength
import com.telnevia.lib.gimbal.data.DeviceInfo
import com.telnevia.lib.gimbal.data.GimbalState
import com.telnevia.lib.gimbal.transport.GimbalDevice
import java.util.Locale

class Cache(val device: GimbalDevice): Cloneable {

    /**
     * Keyed by Firmware.Type.value, so each type holds one version and a later put replaces the
     * earlier one.
     */
    private val firmwareVersions = SparseArray<FirmwareVersion>()
    /**
     * The outer key is the group and the inner array maps a param to its value; setSysParam
     * creates an inner array the first time a group is written.
     */
    internal val sysParams = SparseArray<SparseIntArray>()
    internal val userParams = SparseIntArray()
    var deviceName: String? = null
    var updateModes: UpdateModes? = null
    var gimbalState: GimbalState? = null
    var deviceInfo: DeviceInfo? = null
    var currentCamera: Int? = null
    var cameraType: Int? = null
    var cameraMode: Int? = null
    var installationMethod: Int? = null
    var keyboardFirmwareType: Firmware.Type? = null
    var keyboardSupportCameraType: Int? = null
    var keyboardSupportCameraIds: SparseArray<IntArray>? = null
    var voltage: Int? = null
    var cameraBrand: Int? = null
    var cameraModel: Int? = null
    var knobControlType: Int? = null
    var timelapsePhotographyCourseTotalPoints: Int? = null
    var timelapsePhotographyCourseCurrentPoint: Int? = null
    var timelapsePhotographyCoursePhysicsAngle: Int? = null
    var timelapsePhotographyCourseCurrentAngle: Int? = null
    var timelapsePhotographyCourseAngleRange: Int? = null
    var timelapsePhotographyPitchTotalPoints: Int? = null
    var timelapsePhotographyPitchCurrentPoint: Int? = null
    var timelapsePhotographyPitchPhysicsAngle: Int? = null
    var timelapsePhotographyPitchCurrentAngle: Int? = null
    var timelapsePhotographyPitchAngleRange: Int? = null
    var timelapsePhotographyState: Int? = null
    var customMotorStrengths: SparseArray<CustomMotorStrength>? = null
    var carryingCapacity: Int? = null
    var shootingScene: Int? = null

    /**
     * Object.clone makes a shallow copy, so the clone and the original share the same SparseArray
     * objects, and a set on either one shows in both.
     */
    public override fun clone(): Cache {
        return super.clone() as Cache
    }

    /**
     * A KEYBOARD lookup on a multi-firmware keyboard device with a known keyboardFirmwareType
     * reads that specific type's slot, DUAL_CHIP_GIMBAL reads the GIMBAL slot, and every other
     * type reads its own slot.
     */
    fun getFirmwareVersion(firmwareType: Firmware.Type): FirmwareVersion? {
        // The local copy lets the null check smart-cast a mutable property.
        val keyboardFirmwareType = keyboardFirmwareType
        return if (firmwareType == Firmware.Type.KEYBOARD && device.properties.firmwareProperty.isKeyboardMultiFirmware && keyboardFirmwareType != null) {
            firmwareVersions[keyboardFirmwareType.value]
        } else if (firmwareType == Firmware.Type.DUAL_CHIP_GIMBAL) {
            firmwareVersions[Firmware.Type.GIMBAL.value]
        } else {
            firmwareVersions[firmwareType.value]
        }
    }

    internal fun setFirmwareVersion(version: FirmwareVersion) {
        firmwareVersions.put(version.type.value, version)
    }

    fun getSysParam(group: Int, param: Int): Int? {
        val sysParam = sysParams[group]
        // Int.MAX_VALUE marks an absent param, so a stored Int.MAX_VALUE also reads back as null;
        // an unknown group returns null too.
        return if (sysParam == null || sysParam[param, Int.MAX_VALUE] == Int.MAX_VALUE) null else sysParam[param]
    }

    internal fun setSysParam(group: Int, param: Int, value: Int) {
        val sysParam = sysParams[group]
        if (sysParam == null) {
            sysParams.put(group, SparseIntArray().apply {
                put(param, value)
            })
        }else {
            sysParam.put(param, value)
        }
    }

    fun getUserParam(id: Int): Int? {
        // Uses the same Int.MAX_VALUE marker as getSysParam.
        val value = userParams[id, Int.MAX_VALUE]
        return if (value == Int.MAX_VALUE) null else value
    }

    internal fun setUserParam(id: Int, value: Int) {
        userParams.put(id, value)
    }

    /**
     * For example, reqRespId 3 with value 5 stores user param 9 = 5, and reqRespId 20 records the
     * GIMBAL firmware version.
     */
    internal fun updateCache(reqRespId: Int, value: Int) {
        // Maps a request/response id to the cached value it updates; unknown ids are ignored without logging
        when (reqRespId) {
            1 -> setUserParam(7, value)
            2 -> setUserParam(8, value)
            3 -> setUserParam(9, value)
            4 -> setUserParam(10, value)
            5 -> setUserParam(11, value)
            6 -> setUserParam(12, value)
            7 -> setUserParam(13, value)
            8 -> setUserParam(14, value)
            9 -> setUserParam(15, value)
            10 -> setUserParam(18, value)
            11 -> setUserParam(19, value)
            12 -> setUserParam(16, value)
            13 -> setUserParam(17, value)
            14 -> setUserParam(20, value)
            15 -> setUserParam(21, value)
            20 -> setFirmwareVersion(FirmwareVersion(Firmware.Type.GIMBAL, value))
            25 -> installationMethod = value
            26 -> voltage = value
            27 -> setUserParam(23, value)
            61 -> shootingScene = value
            81 -> setUserParam(36, value)
            96 -> setUserParam(37, value)
            97 -> setUserParam(38, value)
            98 -> setUserParam(39, value)
            else -> return
        }
        // Only matched ids reach this level-3 log, because the else branch returns first.
        Gimbal.instance.logger.log(3, String.format(Locale.US, "更新缓存： reqRespId = %d, value = %d", reqRespId, value))
    }

    /**
     * cmdId 32 writes any paramId straight into user params. cmdId 31 sets a field by paramId, and
     * a paramId it does not match still falls through to the log.
     */
    internal fun updateCache(cmdId: Int, paramId: Int, value: Int) {
        when (cmdId) {
            32 -> {
                setUserParam(paramId, value)
            }
            31 -> {
                when (paramId) {
                    7 -> voltage = value
                    102 -> installationMethod = value
                    127 -> {
                        val firmwareVersion = FirmwareVersion(Firmware.Type.GIMBAL, value)
                        setFirmwareVersion(firmwareVersion)
                    }
                }
            }
            25 -> {
                val firmwareVersion = FirmwareVersion(Firmware.Type.BLUETOOTH, value)
                setFirmwareVersion(firmwareVersion)
            }
            27 -> {
                // Only camera types 1..3 are stored; other values leave the previous type in place
                val cameraType = value - 2
                if (cameraType == 1 || cameraType == 2 || cameraType == 3) {
                    keyboardSupportCameraType = cameraType
                }
                keyboardFirmwareType = Firmware.parseType(value)
            }
            48 -> shootingScene = value
            57 -> carryingCapacity = value
            else -> return
        }

        Gimbal.instance.logger.log(3, String.format(Locale.US, "更新缓存： cmdId = %d, paramId = %d, value = %d", cmdId, paramId, value))
    }

    /**
     * Only cmdId 17 is handled, and this overload never logs.
     */
    internal fun updateCache(cmdId: Int, value: String) {
        when (cmdId) {
            17 -> {
                deviceName = value
            }
        }
    }

    /**
     * A "userParam#N" name parses N and reads that user param, and a suffix that is not a number
     * gives null. Any other name is matched against the fields declared on the runtime class. The
     * cast to T is unchecked, so a wrong T fails where the caller uses the value.
     */
    fun <T> getCell(name: String): T? {
        if (name.startsWith(USER_PARAM_CACHE_NAME_PREFIX)){
            return name.replace(USER_PARAM_CACHE_NAME_PREFIX, "").toIntOrNull()?.let {
                getUserParam(it) as T
            }
        } else {
            try {
                val fields = javaClass.declaredFields
                for (field in fields) {
                    // Access is enabled before the name check, so private fields can be read too.
                    field.isAccessible = true
                    if (field.name == name) {
                        return field[this] as T?
                    }
                }
            } catch (e: Exception) {
            }
            return null
        }
    }

    companion object {

        const val USER_PARAM_CACHE_NAME_PREFIX = "userParam#"

        /**
         * Builds the names getCell recognises, for example paramId 12 gives "userParam#12".
         */
        fun getUserParamCacheName(paramId: Int): String {
            return USER_PARAM_CACHE_NAME_PREFIX + paramId
        }
    }
}
