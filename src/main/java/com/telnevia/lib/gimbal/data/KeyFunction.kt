/*
 * Holds one key's function as a type code plus the raw origin bytes, from which an integer value
 * is decoded once at construction. The companion constants name function codes, and equality and
 * hashing take the array's contents into account.
 */
package com.telnevia.lib.gimbal.data

import com.telnevia.lib.gimbal.util.CommandUtils

data class KeyFunction(val type: Int, val origin: ByteArray) {
    companion object {
        const val PHOTO = 0x00;
        const val VIDEO = 0x01;
        const val SWITCH_CAMERA_MODE = 0x02;
        const val SWITCH_CAMERA = 0x03;
        const val SWITCH_CAMERA_PARAM_SETTING = 0x04;
        const val ADJUST_PARAM = 0x05;
        const val MENU = 0x06;
        const val JOYSTICK_ACTION = 0x07;
        const val CONTINUOUS_SHOOTING = 0x09;
        const val SMART_FOLLOW = 0x0A;
        const val LOCK_IN_CENTER = 0x0B;
        const val DIRECTION_ACTION = 0x7FFFFFFE
    }

    val value: Int

    init {
        // value is computed only here, so it reflects origin's contents at construction time and
        // is not updated if the array is changed later.
        value = CommandUtils.instance.bytesToInt(false, *origin)
    }

    /**
     * The data-class default would compare the ByteArray by reference, so origin is compared by
     * content here and two instances built from equal byte copies are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is KeyFunction) return false

        if (type != other.type) return false
        if (value != other.value) return false
        if (!origin.contentEquals(other.origin)) return false

        return true
    }

    /**
     * contentHashCode keeps hashing in line with the content-based equals.
     */
    override fun hashCode(): Int {
        var result = type
        result = 31 * result + value
        result = 31 * result + origin.contentHashCode()
        return result
    }
}
