/*
 * Finds the registered BleProperties whose name pattern fits an advertised device name, scanning
 * every entry of the global properties map.
 */
package com.telnevia.lib.gimbal.ble

import com.telnevia.lib.gimbal.Gimbal
import java.util.Locale

object BlePropertiesFinder {
    /** The object itself, as some callers name it. */
    val instance get() = this

    fun findByBleName(name: String): BleProperties? {
        for (properties in Gimbal.getInstance().propertiesHolder.propertiesMap.values) {
            // Spaces are removed and both the name and the pattern are upper-cased, so "ab 12" is
            // tested as "AB12". The whole name must match, and the first match in map order is
            // returned.
            val uName = name.replace(" ", "").uppercase(Locale.US)
            if (properties is BleProperties) {
                if (properties.bleNameRegex!!.uppercase(Locale.US).toRegex().matches(uName)) {
                    return properties
                }
            }
        }
        return null
    }

    fun findByOtaName(name: String): BleProperties? {
        // An empty OTA name never matches anything.
        if (name.isEmpty()) {
            return null
        }
        for (properties in Gimbal.getInstance().propertiesHolder.propertiesMap.values) {
            val uName = name.replace(" ", "").uppercase(Locale.US)
            if (properties is BleProperties) {
                if (properties.otaNameRegex!!.uppercase(Locale.US).toRegex().matches(uName)) {
                    return properties
                }
            }
        }
        return null
    }
}
