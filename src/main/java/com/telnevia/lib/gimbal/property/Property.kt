/*
 * Holds support flags for one feature and the minimum firmware version each firmware type needs
 * for it, in a SparseArray keyed by Firmware.Type values; every getter reads that map and returns
 * an empty string when no entry exists.
 */
package com.telnevia.lib.gimbal.property

import android.util.SparseArray
import com.telnevia.lib.gimbal.entity.Firmware

open class Property {
    var isSupported = false
    /**
     * 是否存在写入限制
     */
    var isWriteLimit = false

    /**
     * Keyed by Firmware.Type.value and filled by callers; each getter below treats a missing key
     * as having no minimum.
     */
    val minVersions = SparseArray<String>()

    val minBluetoothVersion: String
        get() = minVersions.get(Firmware.Type.BLUETOOTH.value) ?: ""

    val minGimbalVersion: String
        get() = minVersions.get(Firmware.Type.GIMBAL.value) ?: ""

    @JvmOverloads
    fun getMinKeyboardVersion(type: Firmware.Type = Firmware.Type.KEYBOARD): String {
        return minVersions.get(type.value) ?: ""
    }

    /**
     * Collects only the keys that match the four types tested below, in SparseArray key order; the
     * result is empty when none of them are present.
     */
    val minKeyboardVersionTypes: Collection<Int>
        get() {
            val collection = ArrayList<Int>()
            val count = minVersions.size()
            for (i in 0 until count) {
                val key = minVersions.keyAt(i)
                if (key == Firmware.Type.KEYBOARD.value
                    || key == Firmware.Type.SONY.value
                    || key == Firmware.Type.PANASONIC.value
                    || key == Firmware.Type.CANON.value) {
                    collection.add(key)
                }
            }
            return collection
        }
}
