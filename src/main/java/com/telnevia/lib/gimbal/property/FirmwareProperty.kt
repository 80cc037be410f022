/*
 * Maps Firmware.Type values to Cell records of upgrade mode and read or update support, kept in a
 * SparseArray. A type with no cell answers -1 or false. Read support for GIMBAL is also granted
 * when the DUAL_CHIP_GIMBAL cell allows reading.
 */
package com.telnevia.lib.gimbal.property

import android.util.SparseArray
import com.telnevia.lib.gimbal.entity.Firmware

class FirmwareProperty {

    class Cell {
        /**
         * -1 matches the fallback that getUpdateMode returns for a type with no cell.
         */
        var upgradeMode = -1
        var isUpdateSupported = false
        var isReadSupported = false
    }

    val cells = SparseArray<Cell>()

    var isKeyboardMultiFirmware = false

    fun supportFirmwareVersionRead(type: Firmware.Type): Boolean {
        return if (type == Firmware.Type.GIMBAL) {
            (cells.get(Firmware.Type.GIMBAL.value)?.isReadSupported ?: false)
                    || (cells.get(Firmware.Type.DUAL_CHIP_GIMBAL.value)?.isReadSupported ?: false)
        } else {
            cells.get(type.value)?.isReadSupported ?: false
        }
    }

    fun getUpdateMode(type: Firmware.Type) : Int {
        return cells.get(type.value)?.upgradeMode ?: -1
    }

    fun isUpdateSupported(type: Firmware.Type) : Boolean {
        return cells.get(type.value)?.isUpdateSupported ?: false
    }
}
