/*
 * Wraps a version tied to a firmware type that is either an integer code or another value compared
 * as a version string, and orders and formats it.
 */
package com.telnevia.lib.gimbal.entity

import cn.wandersnail.commons.util.VersionUtils

class FirmwareVersion(val type: Firmware.Type, val version: Any) :
    Comparable<FirmwareVersion> {
    override fun compareTo(other: FirmwareVersion): Int {
        // Values of different runtime classes return 1 without comparing, and non-integer values
        // compare as strings through VersionUtils.
        if (version.javaClass.name != other.version.javaClass.name) return 1
        return if (version is Int) {
            version.compareTo(other.version as Int)
        } else VersionUtils.compare(version.toString(), other.version.toString(), true)
    }

    val isInt: Boolean
        get() = version is Int

    override fun toString(): String {
        return version.toString()
    }

    /**
     * 整数形式的版本号，版本不是整数时返回-1
     */
    fun versionCode(): Int {
        return if (version is Int) version else -1
    }

    /**
     * 明确的易读的版本名称
     */
    fun versionName(): String {
        return if (version is Int) {
            // Integers become one digit, a dot, then the rest: KEYBOARD 1234 gives 123 and then
            // 1.23, while GIMBAL 5 pads to 005 and then 0.05.
            val value = if ((type == Firmware.Type.KEYBOARD || type == Firmware.Type.CANON
                        || type == Firmware.Type.PANASONIC || type == Firmware.Type.SONY)
                && version >= 1000
            ) {
                (version / 10).toString()
            } else {
                if (version < 10) {
                    "00$version"
                } else if (version >= 100) {
                    version.toString()
                } else {
                    "0$version"
                }
            }
            value.substring(0, 1) + "." + value.substring(1)
        } else version.toString()
    }
}
